/*
 * Loads one page of the user's past horoscope readings from the QuesNews service and passes the
 * list to MyHoroscopeHistoryView. The result is dropped if getView() is null when it arrives.
 */
package com.galbedex.sm.module.quesnews.presenter;

import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.HoroscopeHistory;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.sm.module.quesnews.impl.MyHoroscopeHistoryView;

import java.util.List;

public class MyHoroscopeHistoryPresenter extends BaseListPresenter<MyHoroscopeHistoryView> {

    /**
     * 我的算命历史记录
     */
    public void loadMyHoroscopeHistory(long userId, int page){
        // The page number is not sent back with the result, so the view has to keep track of which
        // page it asked for.
        QuesNewsRouter.getService().loadMyHoroscopeHistory(userId,page,
                new ResultListUICallback<List<HoroscopeHistory>>(getView()){
                    @Override
                    public void onNext(List<HoroscopeHistory> result) {
                        super.onNext(result);
                        MyHoroscopeHistoryView view = MyHoroscopeHistoryPresenter.this.getView();
                        if(view != null){
                            view.onMyHoroscopeHistoryResult(result);
                        }
                    }
                }.unShowDefaultMessage());
    }
}
