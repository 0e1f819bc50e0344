package com.galbedex.sm.module.me.view.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.SmMessageReplyJson;

import java.util.List;

public interface IMyQuesMessageView extends IBaseListView {

    /**
     * One page of replies to the user's questions, from the cache or the server; datas may be null.
     */
    void onQuesMessagesResult(int pageNum, List<SmMessageReplyJson> datas);
}
