package com.galbedex.sm.module.quesnews.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.MainTestViewJson;

/**
 * List view of the free tests: receives the main free-test list, cached or fresh.
 */
public interface IFreeTestView extends IBaseListView {
    void onMainFreeTestListResult(MainTestViewJson data);
}
