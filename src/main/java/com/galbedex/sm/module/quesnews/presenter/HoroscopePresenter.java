/*
 * Sends a user's horoscope profile actions to the service returned by QuesNewsRouter and passes
 * each reply on to the attached HoroscopeView. Each of the three methods builds a ResultUICallback
 * tied to the current view. Its onNext first runs the base handling, then reads the view again and
 * passes the result on only when the view is not null. The presenter keeps no state between calls,
 * so the methods can be called in any order.
 */
package com.galbedex.sm.module.quesnews.presenter;

import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.sm.module.quesnews.impl.HoroscopeView;

import java.util.List;

public class HoroscopePresenter extends BasePresenter<HoroscopeView> {
    /**
     * 用户主动添加档案
     */
    public void submitInfo(long userid, String name, int sex, int dataType, String birthday1,
                           int birthday2, String time1, String isAd){
        // All eight form values go to the service exactly as received, and the presenter makes no
        // checks of its own on name, sex, date type or birthday values.
        QuesNewsRouter.getService().submitInfo(userid, name,sex,dataType,birthday1,birthday2,time1,isAd,
                new ResultUICallback<ReturnJson>(getView(), true ,false)  {
                    @Override
                    public void onNext(ReturnJson result) {
                        super.onNext(result);
                        // The view is fetched again when the result arrives instead of being
                        // captured when the request starts, so a result that arrives once
                        // getView() returns null is dropped.
                        HoroscopeView view = HoroscopePresenter.this.getView();
                        if(view != null){
                            view.onSubmitInfoResult(result);
                        }
                    }
                });
    }

    /**
     * 加载我的星座档案记录
     */
    public void loadHoroscopeList(long userId){
        QuesNewsRouter.getService().loadHoroscopeList(userId,
                 0, new ResultUICallback<List<SmUserData>>(getView()) {
                    @Override
                    public void onNext(List<SmUserData> result) {
                        super.onNext(result);
                        HoroscopeView view = HoroscopePresenter.this.getView();
                        if(view!= null){
                            view.onGetHoroscopeListResult(result);
                        }
                    }
                }.unShowDefaultMessage());
    }

    /**
     * 为选择的 星座档案 进行算命
     */
    public void testHoroscope(long userId,
                              SmUserData data,
                            Integer testType,
                            Integer subType,
                            String question,
                            String horoDate,
                            String isPick){
        // Sex, username, data type and both birthday values are read from data, so data must not
        // be null; the other arguments pass through unchanged.
        QuesNewsRouter.getService().testHoroscope(userId,
                data.getSex(),
                data.getUsername(),
                data.getDatatype(),
                data.getBirthday1(),
                data.getBirthday2(),
                testType,
                subType,
                question,
                horoDate,
                isPick,
                new ResultUICallback<ReturnJson>(getView(), true ,false)  {
                    @Override
                    public void onNext(ReturnJson result) {
                        super.onNext(result);
                        HoroscopeView view = HoroscopePresenter.this.getView();
                        if(view!= null){
                            view.onGetHoroscopeTestResult(result);
                        }
                    }
                });

    }
}
