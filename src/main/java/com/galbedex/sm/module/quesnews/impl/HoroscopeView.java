package com.galbedex.sm.module.quesnews.impl;

import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmUserData;

import java.util.List;

/**
 * View of the horoscope matching steps: saved info, the saved records and the match result.
 */
public interface HoroscopeView extends IBaseView {
    void onSubmitInfoResult(ReturnJson returnJson);

    void onGetHoroscopeListResult(List<SmUserData> recodeData);

    void onGetHoroscopeTestResult(ReturnJson returnJson);
}
