/*
 * Loads home data for the home view in two passes. SmDataProvider is queried first, and once that
 * call completes or fails, the data is requested again through HttpManager. Each successful pass
 * pushes the result to the attached view and keeps it in homeData. getMemoryCacheData can later
 * replay that stored result without a request.
 */
package com.galbedex.sm.qmsm.home;

import android.util.Log;

import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.HomeMainData;
import com.galbedex.sm.qmsm.home.view.HomeView;

public class HomePresenter extends BaseListPresenter<HomeView> {
    /**
     * Set only when a result arrives while a view is attached; a result that arrives with no view
     * is dropped.
     */
    private HomeMainData homeData;

    /**
     * 加载列表数据（先读缓存，完成后再请求网络）
     */
    public void loadHomeData(int uuid) {
        SmDataProvider.getInstance().getHomeSm8MainData(null, uuid, new ResultUICallback() {
            @Override
            public void onNext(Object object) {
                handleHomeData((HomeMainData) object);
            }

            public void handleHomeData(HomeMainData result) {
                super.onNext(result);
                if (HomePresenter.this.getView() != null) {
                    HomePresenter.this.getView().showHomeData(result);
                    HomePresenter.this.getView().onLoadDataCompleted(true);
                    HomePresenter.this.homeData = result;
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The network pass starts only after the provider call completes, so the view may
                // receive data twice: first from the provider and then from the network.
                HomePresenter.this.loadHomeDataFromNetwork(uuid);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A provider failure still falls through to the network request.
                HomePresenter.this.loadHomeDataFromNetwork(uuid);
            }
        });
    }

    public void loadHomeDataFromNetwork(int uuid) {
        HttpManager.getGetModeImpl().getHomeMainData(new ResultUICallback(this) {

            @Override
            public void onNext(Object object) {
                handleHomeData((HomeMainData) object);
            }

            public void handleHomeData(HomeMainData result) {
                super.onNext(result);
                if (HomePresenter.this.getView() != null) {
                    HomePresenter.this.getView().showHomeData(result);
                    HomePresenter.this.getView().onLoadDataCompleted(true);
                    HomePresenter.this.homeData = result;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network failures are only logged after the base handling, with no further retry.
                Log.d("0000000", "error=" + e);
            }
        });
    }

    @Override
    public boolean getMemoryCacheData(int uuid) {
        // Returns true only when a stored result and a view both exist, so the caller can skip a
        // load. Otherwise it returns false and nothing is shown.
        if (homeData != null && getView() != null) {
            getView().showHomeData(homeData);
            getView().onLoadDataCompleted(true);
            return true;
        }
        return false;
    }
}
