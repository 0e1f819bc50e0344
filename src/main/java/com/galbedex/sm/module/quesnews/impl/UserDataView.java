/*
 * A list view contract that adds one callback to load user data.
 */
package com.galbedex.sm.module.quesnews.impl;

import com.galbedex.base.views.impl.IBaseListView;

public interface UserDataView extends IBaseListView {

	void loadUserData();
	
}
