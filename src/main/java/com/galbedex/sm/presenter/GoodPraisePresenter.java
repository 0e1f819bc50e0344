package com.galbedex.sm.presenter;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.ui.contract.GoodAppraiseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the users' good appraisals ("晒单") page by page.
 */
public class GoodPraisePresenter extends BaseListPresenter<GoodAppraiseView> {

    public void loadGoodPraise(int page) {
        HttpManager.getGetModeImpl().getMoreGoodPraiseData(page, new ResultListUICallback<List<UserAppraiseJson>>(getView()) {
            @Override
            public void onNext(List<UserAppraiseJson> list) {
                super.onNext(list);
                // The view reads size() at once, so a missing list is passed as an empty one.
                if (GoodPraisePresenter.this.getView() != null) {
                    GoodPraisePresenter.this.getView().onGetMoreGoodData(list == null ? new ArrayList<UserAppraiseJson>() : list);
                }
            }
        });
    }
}
