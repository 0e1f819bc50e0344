/*
 * Loads the ranking data for one id over HTTP, hands it to a SingleRankView and then marks the
 * load as completed.
 */
package com.galbedex.sm.presenter;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.ui.contract.SingleRankView;

public class SingleRankPresenter extends BasePresenter<SingleRankView> {
    public void loadSingleRank(int id) {
        HttpManager.getGetModeImpl().getSingleMasterData(id, new ResultUICallback(getView()) {
            @Override
            public void onNext(Object value) {
                handleRank((TotalRank) value);
            }

            public void handleRank(TotalRank totalRank) {
                super.onNext(totalRank);
                // A detached view and a null ranking both go to onError with a
                // ReturnJsonCodeException, so the view gets onGetSingleData and
                // onLoadDataCompleted(true) only with a non-null TotalRank.
                if (SingleRankPresenter.this.getView() == null || totalRank == null) {
                    onError(new ReturnJsonCodeException("数据获取失败"));
                } else {
                    SingleRankPresenter.this.getView().onGetSingleData(totalRank);
                    SingleRankPresenter.this.getView().onLoadDataCompleted(true);
                }
            }
        }.unShowDefaultMessage());
    }
}
