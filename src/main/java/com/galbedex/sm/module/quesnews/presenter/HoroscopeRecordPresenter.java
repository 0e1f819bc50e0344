/*
 * Manages a user's saved horoscope records. It can mark one as the default, delete one, and load
 * the records page by page, with one variant that shows cached data before refreshing from the
 * service. Results reach HoroscopeRecordView only when getView() is non-null at the moment they
 * arrive. The set-default and delete callbacks report the userId the caller passed in, not any
 * field of the reply.
 */
package com.galbedex.sm.module.quesnews.presenter;

import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.sm.module.quesnews.impl.HoroscopeRecordView;

import java.util.List;

public class HoroscopeRecordPresenter extends BaseListPresenter<HoroscopeRecordView> {
    /**
     * 设置默认的星盘
     */
    public void setDefaultRecord(long sdataid, final int userId){
        // userId is final so that the anonymous callback can hand it back to the view in
        // onSetDefaultRecodeResult; the ReturnJson body is not read.
        QuesNewsRouter.getService().setDefaultRecord(sdataid, userId, new ResultUICallback<ReturnJson>(getView(), true, false) {
            @Override
            public void onNext(ReturnJson result) {
                super.onNext(result);
                HoroscopeRecordView view = HoroscopeRecordPresenter.this.getView();
                if(view != null){
                    view.onSetDefaultRecodeResult(userId);
                }
            }
        });
    }

    public void deleteRecord(long sdataid, final   int userId) {
        // This follows the same pattern as setDefaultRecord: the reply body is ignored, and only
        // userId reaches onDeleteHoroscopeRecodeResult.
        QuesNewsRouter.getService().deleteRecord(sdataid, userId, new ResultUICallback<ReturnJson>(getView(), true, false) {
            @Override
            public void onNext(ReturnJson result) {
                super.onNext(result);
                HoroscopeRecordView view = HoroscopeRecordPresenter.this.getView();
                if (view != null) {
                    view.onDeleteHoroscopeRecodeResult(userId);
                }
            }
        });
    }
    /**
     * 加载星盘记录
     */
    public void loadRecordList(final   long userId, final int page) {
        // page is handed back together with the list, so the view can tell which page the results
        // belong to without tracking it itself.
        QuesNewsRouter.getService().loadHoroscopeList(userId, page, new ResultUICallback<List<SmUserData>>(getView()) {
            @Override
            public void onNext(List<SmUserData> results) {
                super.onNext(results);
                HoroscopeRecordView view = HoroscopeRecordPresenter.this.getView();
                if (view != null) {
                    view.onHoroscopeRecodeListResult(results, page);
                }
            }
        });
    }

    /**
     * 先读缓存，后台发起网络请求
     */
    public void loadRecordListWithCache(long userId, final int page){
        // The cache read comes first. onLoadCacheSuccess is signalled before the cached list is
        // delivered, and only when this callback completes does loadRecordList fetch the same page
        // from the service. As a result the view can receive one page twice, first from the cache
        // and then from the service.
        SmDataProvider.getInstance().getHoroscopeRecodeList(null,userId, page,
                new ResultListUICallback<List<SmUserData>>(){
            @Override
            public void onNext(List<SmUserData> result) {
                super.onNext(result);
                HoroscopeRecordView view = HoroscopeRecordPresenter.this.getView();
                if (view != null) {
                    view.onLoadCacheSuccess();
                    view.onHoroscopeRecodeListResult(result, page);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Starting the network request from onComplete means it cannot begin until the
                // cache callback has finished.
                loadRecordList(userId, page);
            }

        }.unShowDefaultMessage());
    }
}
