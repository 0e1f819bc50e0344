/*
 * Declares a group of form posts to the app server. There are three payment-order requests that
 * share the money, gold, freegold, buqiandate, paytestid and lid arguments, and a fourth with the
 * same fields except lid. The rest cover a price-list fetch, a profile update, deleting and
 * read-marking messages, a share-gold post, crash-log upload and paid-test answers. Every method
 * except returnUserSystem returns nothing and passes the server's answer to the OkHttp Callback it
 * is given. returnUserSystem only assembles a UserSystem from form input.
 */
package com.galbedex.base.model.net.impl;

import android.content.Context;

import com.galbedex.sm.db.entity.SmMingshu;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.Map;

import okhttp3.Callback;

public interface PostObject {
    /**
     * In the implementation, a zero paytestid and a null or empty buqiandate or lid are left out
     * of the posted form.
     */
    void getZfbPay(Context context, long appuserId, int money, int gold, int freegold, String buqiandate, int paytestid, String lid, Callback callback);

    void getWeiXinPay(Context context, long appuserId, int money, int gold, int freegold, String buqiandate, int paytestid, String lid, Callback callback);

    void getWeiXinPay_bzsm(Context context, long appuserId, int money, int gold, int freegold, String buqiandate, int paytestid, String lid, Callback callback);

    void prepaidlist(Context context, long appuserId, int kind, Callback callback);

    void getFenteNix(Context context, long appuserId, int money, int gold, int freegold, String buqiandate, int paytestid, Callback callback);

    void addmingshu(UserSystem userSystem, SmMingshu smMingshu, Context context, Callback callback);

    void deleteMessage(long userId, int messageId, Callback callback);

    void maskHasReadMessage(long userId, int messageId, Callback callback);

    void maskSystemMessagesHeadRead(long userId, Callback callback);

    void maskMyMessagesHeadRead(long userId, Callback callback);

    void addShareGold(long userId, Callback callback);

    void postCrashLog(String mob, String scode, String uid, String content, Callback callback);

    void postPayTestData(long appuserId, Map<String,String> map, Callback callback);

    UserSystem returnUserSystem(String userName, String userHeadUrl, String regCode, String smsCode, int sex, int birthdayY, int birthdayM, int birthdayD, String city, String address, String motto, long latitude, long longitude);
}
