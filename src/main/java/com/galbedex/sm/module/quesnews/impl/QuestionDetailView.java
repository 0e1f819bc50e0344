package com.galbedex.sm.module.quesnews.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;

import java.util.List;

/**
 * View of a question (star sign / tarot) with its replies: accepting, rewarding, adding to a reply
 * and favourites.
 */
public interface QuestionDetailView extends IBaseListView {
    void onGetStarsignTarotDetailAndReplysResult(SmAskQuestionJson bean);

    void onGetStarsignTarotReplysResult(List<SmAskReplyJson> dataList);

    void onAcceptReplyResult(SmAskReplyJson replyJ, boolean success);

    void onMoneyNotEnough2Reward(String msg, SmAskReplyJson replyJ, int money);

    void onDsResult(boolean isSuceess);

    void onAddaskczResult(String isSuccess);

    void onCzReplyResult(boolean isAdd, String returnResult, SmAskReplyJson replyJ, int position);

    void onAddStarsignTarotFavoriteResult();

    void onAelStarsignTarotFavoriteResult();
}
