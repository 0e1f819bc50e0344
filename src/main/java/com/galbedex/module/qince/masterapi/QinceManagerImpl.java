/*
 * Builds and sends the master-question requests of the qince module. Reads pass their arguments as
 * query strings joined onto NetConfig.GET_URL_NEW; inserts, appraisals and deletes go as form
 * posts through SmHttpClient to the caller's OkHttp Callback. Only the order-status update takes
 * the Retrofit path, through MasterQuestionApi and an Rx subscriber. payOrder and cancelOrder
 * forward to updateOrderStatus and deleteQuestion, so each pair sends identical requests, and
 * openPayment only hands price and label to the pay screen.
 */
package com.galbedex.module.qince.masterapi;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;

public class QinceManagerImpl implements QinceManager {

    /**
     * Reused by every submitQuestion call; no other method touches it.
     */
    private Gson gson = new Gson();

    @Override
    public void getMasterServiceTypes(long uid, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "appuser/mastertype?uid=" + uid;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void submitQuestion(@NonNull MasterQuestion question, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/insert";

        // The whole question becomes one JSON string, sent as the single form field content rather
        // than as separate fields; the same JSON is logged before sending.
        String json = gson.toJson(question);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("content", json);
        Logger.d("亲测上传内容json：" + json);
        SmHttpClient.executePost(url, builder.build(), callback);
    }

    @Override
    public void updateOrderStatus(long uid, String oid, int status, int price, SimpleSubscriber<ReturnJson> subscriber) {
        // Starts from the map SmHttpClient.getInitParamsMap returns and adds the four order fields
        // as strings, so uid 7 and status 1 go out as "7" and "1".
        Map<String, String> params = SmHttpClient.getInitParamsMap();
        params.put("uid", String.valueOf(uid));
        params.put("oid", oid);
        params.put("status", String.valueOf(status));
        params.put("price", String.valueOf(price));
        // The String stream passes through the RetrofitManager transformer, given the subscriber's
        // bind-life object and ReturnJson as target type, so the subscriber receives ReturnJson
        // values.
        RetrofitManager.createApi(MasterQuestionApi.class)
                .updateQuestion(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void payOrder(long uid, String oid, int status, int price, SimpleSubscriber<ReturnJson> subscriber) {
        updateOrderStatus(uid, oid, status, price, subscriber);
    }

    @Override
    public void getQuestionTypes(int type, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/mqtype?type=" + type ;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void loadMasterQuestions(int type, int status, int page, long uid, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/datatype?type=" + type + "&status=" + status +
                "&page=" + page + "&uid=" + uid;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void getQuestionDetail(long uid, int mid, int type, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/detail?uid=" + uid +
                "&mid=" + mid +
                "&type=" + type;
        SmHttpClient.executeGET(url, callback);
    }

    /**
     * The three rates are sent through String.valueOf, so 4.5f is sent as "4.5".
     */
    @Override
    public void addMasterAppraisal(float jllv, float zqlv, float hylv, String content, int stid, int mid, long muid, long uid, String orderid, String photos, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/addmasterappr";
        FormBody.Builder builder = new FormBody.Builder()
                        .add("jllv",String.valueOf(jllv))
                        .add("zqlv",String.valueOf(zqlv))
                        .add("hylv",String.valueOf(hylv))
                        .add("stid",String.valueOf(stid))
                        .add("muid",String.valueOf(muid))
                        .add("uid",String.valueOf(uid))
                        .add("mid",String.valueOf(mid))
                        .add("orderid",orderid)
                        .add("content",content);

        // TextUtils.isEmpty is true for both null and "", so in either case the photos field is
        // left out of the form instead of being sent blank.
        if(!TextUtils.isEmpty(photos)){
            builder.add("photos",photos);
        }
        SmHttpClient.executePost(url, builder.build(), callback);
    }

    @Override
    public void deleteQuestion(long uid, int mid, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/delete" ;
        FormBody.Builder builder = new FormBody.Builder()
                .add("uid",String.valueOf(uid))
                .add("mid",String.valueOf(mid));
        SmHttpClient.executePost(url, builder.build(), callback);
    }

    @Override
    public void cancelOrder(long uid, int mid, Callback callback) {
        // Sends the same masterques/delete post as deleteQuestion, with the same uid and mid
        // fields.
        deleteQuestion(uid, mid, callback);
    }

    @Override
    public void checkCanChat(long uid, long muid, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/ischat?uid=" + uid + "&muid=" + muid;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void openPayment(Fragment from, MasterQuestion payQuestion, int requestCode) {
        String serviceName;
        // A null type name becomes "", so the label keeps both dashes; with type name A and a
        // price printing as 30 it reads 亲测服务-A-30金币.
        String name = payQuestion.getTypename() == null ? "" : payQuestion.getTypename();
        serviceName = "亲测服务-" + name + "-" + payQuestion.getPrice() + "金币";
        // The price's int value is passed as both amount arguments; intValue drops any fraction of
        // the price.
        ActivityRouter.startPayActivity(from, payQuestion.getPrice().intValue(),
                payQuestion.getPrice().intValue(), serviceName, requestCode);
    }
}
