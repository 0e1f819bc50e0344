/*
 * Loads replies to the user's questions page by page and passes each page, with its page number,
 * to IMyQuesMessageView.onQuesMessagesResult. loadCachedQuesMessages hands over the stored page
 * first. Both its onError and onComplete then call loadQuesMessages, so one page can arrive twice,
 * cache first. Each callback checks getView() since the view may have gone away before the result
 * comes.
 */
package com.galbedex.sm.module.me.presenter;

import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.SmMessageReplyJson;
import com.galbedex.sm.module.me.MeClient;
import com.galbedex.sm.module.me.view.impl.IMyQuesMessageView;

import java.util.List;

/**
 * 我的问答消息的 presenter
 */
public class MyQuesMessagePresenter extends BaseListPresenter<IMyQuesMessageView> {

    /**
     * Reads the page kept by the last network load; a missing cache is reported as a null list.
     * Either way the page is then loaded from the network.
     */
    public void loadCachedQuesMessages(final long uid, final int page) {
        // The cache callback gets no view and shows no default message, so a missing cache
        // produces no message.
        SmDataProvider.getInstance().getMyQuesMessage(null, uid, page, new ResultListUICallback<List<SmMessageReplyJson>>() {
            @Override
            public void onNext(List<SmMessageReplyJson> list) {
                super.onNext(list);
                if (getView() != null) {
                    getView().onQuesMessagesResult(page, list);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    getView().onQuesMessagesResult(page, null);
                }
                // Even when the cache read fails, the network load follows.
                loadQuesMessages(uid, page);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The network load starts only once the cache read is done, so the cached page is
                // delivered before the fresh one is requested.
                loadQuesMessages(uid, page);
            }
        }.unShowDefaultMessage());
    }

    public void loadQuesMessages(long uid, final int page) {
        MeClient.getHttpModel().getQuesMessages(uid, page, new ResultListUICallback<List<SmMessageReplyJson>>(getView()) {
            @Override
            public void onNext(List<SmMessageReplyJson> list) {
                super.onNext(list);
                if (getView() != null) {
                    getView().onQuesMessagesResult(page, list);
                }
            }
        });
    }
}
