package com.galbedex.sm.module.quesnews.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.SmUserData;

import java.util.List;

/**
 * List view of the saved horoscope records (the people whose info was entered).
 */
public interface HoroscopeRecordView extends IBaseListView {
    void onSetDefaultRecodeResult(int userId);

    void onDeleteHoroscopeRecodeResult(int userId);

    void onHoroscopeRecodeListResult(List<SmUserData> results, int page);
}
