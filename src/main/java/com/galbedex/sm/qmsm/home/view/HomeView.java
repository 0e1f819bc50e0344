/*
 * Adds the callback that receives loaded home data to the base list view.
 */
package com.galbedex.sm.qmsm.home.view;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.HomeMainData;

public interface HomeView extends IBaseListView {
    void showHomeData(HomeMainData data);
}
