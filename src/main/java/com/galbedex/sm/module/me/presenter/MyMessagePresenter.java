/*
 * Loads the user's message collections page by page and passes each page, with its page number, to
 * IMyMessageView.onMessagesResult. loadCachedMessages delivers the stored page first. Both its
 * onError and onComplete then call loadMessages, so the view can receive the same page twice,
 * cache first. Every callback checks getView() because the view may be gone when a result arrives.
 */
package com.galbedex.sm.module.me.presenter;

import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.SmMessageCollection;
import com.galbedex.sm.module.me.MeClient;
import com.galbedex.sm.module.me.view.impl.IMyMessageView;

import java.util.List;

/**
 * 我的消息（系统与全站消息汇总）的 presenter
 */
public class MyMessagePresenter extends BaseListPresenter<IMyMessageView> {

    /**
     * Reads the page kept by the last network load; a missing cache is reported as a null list.
     * Either way the page is then loaded from the network.
     */
    public void loadCachedMessages(final long uid, final int page) {
        // The cache callback gets no view and shows no default message, so a cache miss produces
        // no message.
        SmDataProvider.getInstance().getMyMessages(null, uid, page, new ResultListUICallback<List<SmMessageCollection>>() {
            @Override
            public void onNext(List<SmMessageCollection> list) {
                super.onNext(list);
                if (getView() != null) {
                    getView().onMessagesResult(page, list);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    getView().onMessagesResult(page, null);
                }
                // A failed cache read still goes on to the network load.
                loadMessages(uid, page);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The network request starts only after the cache read has finished, so the cached
                // page is handed over before the network copy is asked for.
                loadMessages(uid, page);
            }
        }.unShowDefaultMessage());
    }

    public void loadMessages(long uid, final int page) {
        MeClient.getHttpModel().getMessages(uid, page, new ResultListUICallback<List<SmMessageCollection>>(getView()) {
            @Override
            public void onNext(List<SmMessageCollection> list) {
                super.onNext(list);
                if (getView() != null) {
                    getView().onMessagesResult(page, list);
                }
            }
        });
    }
}
