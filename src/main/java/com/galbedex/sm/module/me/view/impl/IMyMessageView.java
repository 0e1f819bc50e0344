package com.galbedex.sm.module.me.view.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.SmMessageCollection;

import java.util.List;

public interface IMyMessageView extends IBaseListView {

    /**
     * One page of message collections, from the cache or the server; list may be null.
     */
    void onMessagesResult(int page, List<SmMessageCollection> list);
}
