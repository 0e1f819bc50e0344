package com.galbedex.sm.presenter;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.ui.contract.MasterRankView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one master ranking, chosen by its type (the ranking's name, sent as it is).
 */
public class MasterRankPresenter extends BaseListPresenter<MasterRankView> {

    public void loadMasterRanking(String type) {
        HttpManager.getGetModeImpl().getMasterRankingData(type, new ResultListUICallback<List<TotalRank>>(getView()) {
            @Override
            public void onNext(List<TotalRank> ranks) {
                super.onNext(ranks);
                // The view reads size() at once, so a missing list is passed as an empty one.
                if (MasterRankPresenter.this.getView() != null) {
                    MasterRankPresenter.this.getView().onGetMastData(ranks == null ? new ArrayList<TotalRank>() : ranks);
                }
            }
        });
    }
}
