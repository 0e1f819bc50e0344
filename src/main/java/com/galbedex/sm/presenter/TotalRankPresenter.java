/*
 * Serves four ranking lists, one for each type 0 to 3, to a RankListView from three sources in
 * turn: lists this presenter keeps in memory, the SmDataProvider cache, and the network. A memory
 * hit is shown at once. Otherwise the cached list is shown and, once that request completes, a
 * network fetch is scheduled 200 ms later. Only network results are stored in the four fields,
 * which lets later calls for the same type skip both the cache and the network.
 */
package com.galbedex.sm.presenter;

import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.net.impl.RxDelayHandler;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.ui.contract.RankListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TotalRankPresenter extends BaseListPresenter<RankListView> {

    /**
     * These are indexed by type 0 to 3. Each is written only by fetchRankings and read only by
     * loadRankings, and a stored empty or null list counts as missing.
     */
    private List<TotalRank> firstRankings, secondRankings, thirdRankings, fourthRankings;

    /**
     * Shows the in-memory rankings for the type if present; otherwise loads the cached
     * rankings and then refreshes them from the network after a short delay.
     */
    public void loadRankings(final int type) {
        // Types outside 0 to 3 resolve to null and always take the cache-then-network path.
        // The answers go to the page that asks (the pages of all types share this presenter).
        final RankListView view = getView();
        List<TotalRank> ranks;
        switch (type) {
            case 0:
                ranks = firstRankings;
                break;
            case 1:
                ranks = secondRankings;
                break;
            case 2:
                ranks = thirdRankings;
                break;
            case 3:
                ranks = fourthRankings;
                break;
            default:
                ranks = null;
        }
        // For example, type 2 with a non-empty thirdRankings shows that list and stops, while an
        // empty thirdRankings falls through to the cache request.
        if (ranks != null && !ranks.isEmpty() && view != null) {
            view.onGetDataResult(ranks);
            view.onLoadCacheSuccess();
        } else {
            SmDataProvider.getInstance().getTotalRankings(null, type, new ResultUICallback() {
                @Override
                public void onNext(Object value) {
                    handleRankings((List<TotalRank>) value);
                }

                public void handleRankings(List<TotalRank> totalRanks) {
                    super.onNext(totalRanks);
                    if (totalRanks != null && view != null) {
                        view.onGetDataResult(totalRanks);
                        view.onLoadCacheSuccess();
                    } else {
                        onError(new ReturnJsonCodeException("数据获取失败"));
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // The network fetch starts only from onComplete of the cache request, delayed
                    // 200 ms on a background task. It reuses the captured view rather than
                    // whatever view is current at that time.
                    new RxDelayHandler(200, TimeUnit.MILLISECONDS, view) {
                        @Override
                        public Object doSomethingBackground() {
                            return runInBackground();
                        }

                        public Integer runInBackground() {
                            fetchRankings(type, view);
                            return 0;
                        }
                    }.execute();
                }
            }.unShowDefaultMessage());
        }
    }

    /**
     * Fetches from the network alone, skipping memory and cache, for the view attached at call
     * time.
     */
    public void fetchRankings(int type) {
        fetchRankings(type, getView());
    }

    private void fetchRankings(final int type, final RankListView view) {
        HttpManager.getGetModeImpl().getTotalRankings(type, new ResultUICallback(view) {
            @Override
            public void onNext(Object value) {
                handleRankings((List<TotalRank>) value);
            }

            public void handleRankings(List<TotalRank> totalRanks) {
                super.onNext(totalRanks);
                // The list is stored before the null check, so a null result clears that type's
                // field. Types outside 0 to 3 are shown but never stored.
                switch (type) {
                    case 0:
                        firstRankings = totalRanks;
                        break;
                    case 1:
                        secondRankings = totalRanks;
                        break;
                    case 2:
                        thirdRankings = totalRanks;
                        break;
                    case 3:
                        fourthRankings = totalRanks;
                        break;
                }
                // Unlike the cache path, a network result calls only onGetDataResult and not
                // onLoadCacheSuccess.
                if (totalRanks != null && view != null) {
                    view.onGetDataResult(totalRanks);
                } else {
                    onError(new ReturnJsonCodeException("数据获取失败"));
                }
            }
        }.unShowDefaultMessage());
    }
}
