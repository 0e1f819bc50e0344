/*
 * Callback that receives updated user data and whether to show the follow view.
 */
package com.galbedex.sm.ui.views.myinfo;

import com.galbedex.sm.db.entity.UserSystem;

public interface IUserInfoHandler {
	void onDataChanged(UserSystem userInfoBean, boolean showFollowView);
}
