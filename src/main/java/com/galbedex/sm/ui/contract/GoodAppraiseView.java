/*
 * List view contract that receives further UserAppraiseJson appraisals through onGetMoreGoodData.
 */
package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.UserAppraiseJson;

import java.util.List;

public interface GoodAppraiseView extends IBaseListView {
    void onGetMoreGoodData(List<UserAppraiseJson> totals);
}
