package com.galbedex.sm.module.me.api;

import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMessageCollection;
import com.galbedex.sm.db.entity.SmMessageReplyJson;
import com.galbedex.sm.module.me.entity.EarnHistoryJson;
import com.galbedex.sm.module.me.entity.EarnIncomeJson;

import java.util.List;

/**
 * Network calls of the "me" module; MeClient.getHttpModel() hands out the implementation.
 */
public interface MeService {

    /** one page of the user's own income records */
    void getEarnHistoryPage(long uid, int page, SimpleSubscriber<List<EarnHistoryJson>> subscriber);

    /** one page of the income ranking of all users */
    void getEarnHistory(int page, SimpleSubscriber<List<EarnHistoryJson>> subscriber);

    /** the money the user may still withdraw, as the ReturnJson content */
    void getSurplus(long uid, SimpleSubscriber<ReturnJson> subscriber);

    /** the user's share address (dis_url) and its QR code picture (orc_url) */
    void getEarnHistoryItem(long uid, SimpleSubscriber<EarnHistoryJson> subscriber);

    void withdraw(long uid, int amount, String realName, String alipayAccount, String bank, String bankCard, SimpleSubscriber<ReturnJson> subscriber);

    void getEarnIncome(long uid, SimpleSubscriber<EarnIncomeJson> subscriber);

    void getMessages(long uid, int page, SimpleSubscriber<List<SmMessageCollection>> subscriber);

    void getQuesMessages(long uid, int page, SimpleSubscriber<List<SmMessageReplyJson>> subscriber);

    /** marks the user's messages of that kind read (kind 0: all) */
    void markMessagesRead(long uid, int kind, SimpleSubscriber<ReturnJson> subscriber);

    /** the same request as markMessagesRead, as the question messages page calls it */
    void readAllMessage(long uid, int kind, SimpleSubscriber<ReturnJson> subscriber);
}
