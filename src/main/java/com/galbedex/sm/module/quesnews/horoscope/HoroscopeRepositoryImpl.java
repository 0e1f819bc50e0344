/*
 * Implements each repository call by taking a parameter map from SmHttpClient.getInitParamsMap(),
 * adding the call's fields as strings, and sending it through a HoroscopeApi created by
 * RetrofitManager. Most calls compose rxTransformer with the callback's lifecycle object and the
 * expected result type, then subscribe the caller's callback. The record list and friend history
 * calls instead hand the unsubscribed request, with its ids, to SmDataProvider. submitInfo,
 * loadHoroscopeList, testHoroscope and loadMyHoroscopeHistory only forward to another method with
 * the same arguments.
 */
package com.galbedex.sm.module.quesnews.horoscope;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.HoroscopeHistory;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmUserData;

import java.util.List;
import java.util.Map;

public class HoroscopeRepositoryImpl implements HoroscopeRepository {
    @Override
    public void saveUserData(long uid, String username, int sex, int datetype, String bir1, int bir2,
                             String addr, String phone, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + uid);
        // Concatenating with "" turns a null reference into the text "null", so a null phone is
        // sent as "null".
        paramsMap.put("phone", "" + phone);
        paramsMap.put("username", "" + username);
        paramsMap.put("sex", "" + sex);
        paramsMap.put("datetype", "" + datetype);
        paramsMap.put("bir1", "" + bir1);
        // bir2 is an int here, but a String in submitMatch and getShareInfo.
        paramsMap.put("bir2", "" + bir2);
        paramsMap.put("addr", "" + addr);
        // rxTransformer ties the request to the subscriber's lifecycle object and parses the reply
        // as ReturnJson.
        RetrofitManager.createApi(HoroscopeApi.class)
                .saveUserData(paramsMap)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void collectHoroscope(long uid, int scid, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + uid);
        // Collecting and uncollecting send identical parameters and differ only in the API method
        // called.
        paramsMap.put("scid", "" + scid);
        RetrofitManager.createApi(HoroscopeApi.class)
                .collectHoroscope(paramsMap)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void uncollectHoroscope(long uid, int scid, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + uid);
        paramsMap.put("scid", "" + scid);
        RetrofitManager.createApi(HoroscopeApi.class)
                .uncollectHoroscope(paramsMap)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void getHoroscopeRecordList(long uid, int page, ResultUICallback<List<SmUserData>> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + uid);
        paramsMap.put("page", "" + page);
        // This method does not subscribe itself; the request, uid and page all go to
        // SmDataProvider.
        SmDataProvider.getInstance().getHoroscopeRecodeList(RetrofitManager.createApi(HoroscopeApi.class)
                .getHoroscopeRecordList(paramsMap), uid, page, callback);
    }

    @Override
    public void submitMatch(long sUid, Integer sex, String name, Integer dateType, String bir1, String bir2,
                            Integer fsex, Integer fdateType, String fbir1, String fbir2, String fname, ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + sUid);
        // Boxed Integer fields follow the same string rule, so a null sex is sent as "null".
        paramsMap.put("sex", "" + sex);
        paramsMap.put("name", "" + name);
        paramsMap.put("datetype", "" + dateType);
        paramsMap.put("bir1", "" + bir1);
        paramsMap.put("bir2", "" + bir2);
        paramsMap.put("fsex", "" + fsex);
        paramsMap.put("fdatetype", "" + fdateType);
        paramsMap.put("fbir1", "" + fbir1);
        paramsMap.put("fbir2", "" + fbir2);
        paramsMap.put("fname", "" + fname);
        RetrofitManager.createApi(HoroscopeApi.class).submitMatch(paramsMap)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    @Override
    public void getHoroscopeHistory(long appUserId, int orc, ResultListUICallback<List<HoroscopeHistory>> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + appUserId);
        // loadMyHoroscopeHistory passes its page in as orc, so it travels under this key too.
        paramsMap.put("or", "" + orc);
        RetrofitManager.createApi(HoroscopeApi.class).getHoroscopeHistory(paramsMap)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), new TypeToken<List<HoroscopeHistory>>() {
                }.getType()))
                .subscribe(callback);
    }

    @Override
    public void getShareInfo(long uid, int orc, String username, String bir1, String bir2,
                             Integer sex, String userhead, String fusername, String phone, ResultUICallback<SmShare> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + uid);
        paramsMap.put("or", "" + orc);
        paramsMap.put("username", "" + username);
        paramsMap.put("bir1", "" + bir1);
        paramsMap.put("bir2", "" + bir2);
        paramsMap.put("sex", "" + sex);
        // Optional fields are left out of the map when null or empty, unlike the fields above,
        // which are always sent.
        if (!TextUtils.isEmpty(userhead))
            paramsMap.put("userhead", "" + userhead);
        if (!TextUtils.isEmpty(fusername))
            paramsMap.put("fusername", "" + fusername);
        if (!TextUtils.isEmpty(phone))
            paramsMap.put("phone", "" + phone);
        RetrofitManager.createApi(HoroscopeApi.class)
                .getShareInfo(paramsMap)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), SmShare.class))
                .subscribe(callback);
    }

    @Override
    public void getFriendHistory(long uid, SimpleSubscriber<List<HoroscopeHistory>> subscriber) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + uid);
        // As with the record list, the request is passed with uid to SmDataProvider and not
        // subscribed here.
        SmDataProvider.getInstance().getHoroscopeFriendHistoryContent(RetrofitManager.createApi(HoroscopeApi.class)
                .getFriendHistory(paramsMap), uid, subscriber);
    }

    @Override
    public void submitInfo(long uid, String username, int sex, int datetype, String bir1, int bir2, String addr,
                           String phone, SimpleSubscriber<ReturnJson> subscriber) {
        // Sends the same request as saveUserData with every argument unchanged.
        saveUserData(uid, username, sex, datetype, bir1, bir2, addr, phone, subscriber);
    }

    @Override
    public void loadHoroscopeList(long uid, int page, ResultUICallback<List<SmUserData>> callback) {
        getHoroscopeRecordList(uid, page, callback);
    }

    @Override
    public void testHoroscope(long uid, Integer sex, String name, Integer dateType, String bir1, String bir2,
                              Integer fsex, Integer fdateType, String fbir1, String fbir2, String fname, ResultUICallback<ReturnJson> callback) {
        // The caller's uid becomes the sUid sent as "uid".
        submitMatch(uid, sex, name, dateType, bir1, bir2, fsex, fdateType, fbir1, fbir2, fname, callback);
    }

    @Override
    public void setDefaultRecord(long sdataid, long uid, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        // Setting a default and deleting send identical parameters and differ only in the API
        // method.
        paramsMap.put("uid", "" + uid);
        paramsMap.put("sdataid", "" + sdataid);
        RetrofitManager.createApi(HoroscopeApi.class)
                .setDefaultRecord(paramsMap)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void deleteRecord(long sdataid, long uid, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", "" + uid);
        paramsMap.put("sdataid", "" + sdataid);
        RetrofitManager.createApi(HoroscopeApi.class)
                .deleteRecord(paramsMap)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void loadMyHoroscopeHistory(long uid, int page, ResultListUICallback<List<HoroscopeHistory>> callback) {
        // page is sent as the "or" parameter.
        getHoroscopeHistory(uid, page, callback);
    }
}
