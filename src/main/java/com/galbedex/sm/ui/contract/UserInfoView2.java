/*
 * View contract that receives a UserSystem result plus whether it came from the first load.
 */
package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.db.entity.UserSystem;

public interface UserInfoView2 extends IBaseView {
    void onGetUserInfoResult(UserSystem user, boolean isFirstLoad);
}
