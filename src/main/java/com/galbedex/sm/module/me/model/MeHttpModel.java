/*
 * Implements MeService over HTTP. Most methods start from SmHttpClient.getInitParamsMap(), add
 * their arguments as decimal strings, call a MeApi endpoint, pass the result through
 * RetrofitManager.rxTransformer with the subscriber's bind-life object and the expected result
 * type, and then subscribe. getMessages and getQuesMessages instead build a GetService observable
 * and pass it with uid and page to SmDataProvider, which handles the subscription. The
 * message-read call uses createApi, while the earnings calls use createSM888Api.
 */
package com.galbedex.sm.module.me.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.model.net.retrofitapi.GetService;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMessageCollection;
import com.galbedex.sm.db.entity.SmMessageReplyJson;
import com.galbedex.sm.module.me.entity.EarnHistoryJson;
import com.galbedex.sm.module.me.entity.EarnIncomeJson;
import com.galbedex.sm.module.me.api.MeApi;
import com.galbedex.sm.module.me.api.MeService;

import java.util.List;
import java.util.Map;

/**
 * <p>描述：我的模块</p>
 */
public class MeHttpModel implements MeService {


    @Override
    public void getEarnHistoryPage(long uid, int page, SimpleSubscriber<List<EarnHistoryJson>> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        // Concatenating with "" turns the number into its decimal text. For example, uid 42 is
        // sent as "42".
        map.put("uid", "" + uid);
        map.put("page", "" + page);
        // An anonymous TypeToken subclass captures the generic type List<EarnHistoryJson>, which a
        // class literal cannot express.
        RetrofitManager.createSM888Api(MeApi.class)
                .getIncomeDetail(map)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), new TypeToken<List<EarnHistoryJson>>() {
                }.getType()))
                .subscribe(subscriber);
    }

    @Override
    public void getEarnHistory(int page, SimpleSubscriber<List<EarnHistoryJson>> subscriber) {
        // Only the page is sent; this ranking request carries no uid.
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        map.put("page", "" + page);
        RetrofitManager.createSM888Api(MeApi.class)
                .getIncomeRanking(map)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), new TypeToken<List<EarnHistoryJson>>() {
                }.getType()))
                .subscribe(subscriber);
    }

    @Override
    public void getSurplus(long uid, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        map.put("uid", "" + uid);
        // A plain class literal is enough here because the result is a single ReturnJson.
        RetrofitManager.createSM888Api(MeApi.class)
                .getSurplusInfo(map)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void getEarnHistoryItem(long uid, SimpleSubscriber<EarnHistoryJson> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        map.put("uid", "" + uid);
        // The getProxy endpoint supplies a single EarnHistoryJson.
        RetrofitManager.createSM888Api(MeApi.class)
                .getProxy(map)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), EarnHistoryJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void withdraw(long uid, int amount, String realName, String alipayAccount, String bank, String bankCard, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        map.put("uid", "" + uid);
        map.put("amount", "" + amount);
        // String concatenation sends a null name as the text "null".
        map.put("actualName", "" + realName);
        // alipayAccount is left out when it is null or empty, while bank and bankCard are always
        // sent.
        if(!TextUtils.isEmpty(alipayAccount)){
            map.put("alipayAccount", "" + alipayAccount);
        }
        map.put("bank", "" + bank);
        map.put("bankCard", "" + bankCard);

        RetrofitManager.createSM888Api(MeApi.class)
                .postWithdrawals(map)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void getEarnIncome(long uid, SimpleSubscriber<EarnIncomeJson> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        map.put("uid", "" + uid);
        RetrofitManager.createSM888Api(MeApi.class)
                .getIncomeCount(map)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), EarnIncomeJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void getMessages(long uid, int page, SimpleSubscriber<List<SmMessageCollection>> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        map.put("uid", "" + uid);
        map.put("page", "" + page);
        // The observable is created here but not subscribed. SmDataProvider receives it along with
        // uid, page and the subscriber.
        SmDataProvider.getInstance().getMyMessages(RetrofitManager.createApi(GetService.class).getMyMessages(map), uid, page, subscriber);
    }

    @Override
    public void getQuesMessages(long uid, int page, SimpleSubscriber<List<SmMessageReplyJson>> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        map.put("uid", "" + uid);
        map.put("page", "" + page);
        // The same hand-off as getMessages, for question replies.
        SmDataProvider.getInstance().getMyQuesMessage(RetrofitManager.createApi(GetService.class).getMyQuesMessage(map), uid, page, subscriber);
    }

    @Override
    public void markMessagesRead(long uid, int kind, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> map = SmHttpClient.getInitParamsMap();
        // This endpoint takes the user id under the key "userid" rather than "uid".
        map.put("userid", "" + uid);
        map.put("kind", "" + kind);
        RetrofitManager.createApi(MeApi.class)
                .updateSysMessage(map)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void readAllMessage(long uid, int kind, SimpleSubscriber<ReturnJson> subscriber) {
        // Sends exactly the same request as markMessagesRead, with the same arguments.
        markMessagesRead(uid, kind, subscriber);
    }
}
