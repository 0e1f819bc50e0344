/*
 * A list view contract that receives the loaded HoroscopeHistory entries through one callback.
 */
package com.galbedex.sm.module.quesnews.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.HoroscopeHistory;

import java.util.List;

public interface MyHoroscopeHistoryView extends IBaseListView {
    void onMyHoroscopeHistoryResult(List<HoroscopeHistory> datas);
}
