package com.galbedex.module.qince.masterapi;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.a.a.j;
import com.google.gson.Gson;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;

import java.util.Map;

import okhttp3.f;
import okhttp3.s;

/**
 * GET parameters here are all numbers, so they are appended to the URL as they are.
 */
public class QinceManagerImpl implements QinceManager {

    private Gson gson = new Gson();

    @Override
    public void getMasterTypes(long uid, f callback) {
        String url = NetConfig.GET_URL_NEW + "appuser/mastertype?uid=" + uid;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void insertQuestion(@NonNull MasterQuestion question, f callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/insert";

        // The whole question goes to the server as one JSON string in the "content" form field.
        String json = gson.toJson(question);
        s.a builder = new s.a();
        builder.a("content", json);
        j.a((Object) ("亲测上传内容json：" + json));
        SmHttpClient.executePost(url, builder.a(), callback);
    }

    @Override
    public void updateOrderStatus(long uid, String oid, int status, int price, SimpleSubscriber<ReturnJson> subscriber) {
        // Starts from the shared base params and adds the order fields as strings, because the API
        // takes a string form map.
        Map<String, String> params = SmHttpClient.getInitParamsMap();
        params.put("uid", String.valueOf(uid));
        params.put("oid", oid);
        params.put("status", String.valueOf(status));
        params.put("price", String.valueOf(price));
        // The transformer turns the raw String response into ReturnJson and ties the call to the
        // subscriber's bind-life object.
        RetrofitManager.createApi(MasterQuestionApi.class)
                .updateQuestion(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    @Override
    public void getQuestionTypes(int type, f callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/mqtype?type=" + type ;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void getQuestionList(int type, int status, int page, long uid, f callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/datatype?type=" + type + "&status=" + status +
                "&page=" + page + "&uid=" + uid;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void getQuestionDetail(long uid, int mid, int type, f callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/detail?uid=" + uid +
                "&mid=" + mid +
                "&type=" + type;
        SmHttpClient.executeGET(url, callback);
    }

    /**
     * pj is sent as "content". The three rates are sent through String.valueOf, so 4.5f is sent as
     * "4.5".
     */
    @Override
    public void addMasterAppraisal(float jllv, float zqlv, float hylv, String pj, int stid, int mid, long muid, long uid, String orderid, String photos, f callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/addmasterappr";
        s.a builder = new s.a()
                        .a("jllv",String.valueOf(jllv))
                        .a("zqlv",String.valueOf(zqlv))
                        .a("hylv",String.valueOf(hylv))
                        .a("stid",String.valueOf(stid))
                        .a("muid",String.valueOf(muid))
                        .a("uid",String.valueOf(uid))
                        .a("mid",String.valueOf(mid))
                        .a("orderid",orderid)
                        .a("content",pj);

        // photos is optional. A null or empty value leaves the field out rather than sending it
        // empty.
        if(!TextUtils.isEmpty(photos)){
            builder.a("photos",photos);
        }
        SmHttpClient.executePost(url, builder.a(), callback);
    }

    @Override
    public void deleteQuestion(long uid, int mid, f callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/delete" ;
        s.a builder = new s.a()
                .a("uid",String.valueOf(uid))
                .a("mid",String.valueOf(mid));
        SmHttpClient.executePost(url, builder.a(), callback);
    }

    @Override
    public void checkChat(long uid, long muid, f callback) {
        String url = NetConfig.GET_URL_NEW + "masterques/ischat?uid=" + uid + "&muid=" + muid;
        SmHttpClient.executeGET(url, callback);
    }

    @Override
    public void startPayment(Fragment from, MasterQuestion payQuestion, int requestCode) {
        String serviceName;
        // A null type name becomes empty, so price 30 gives "亲测服务--30金币". getPrice must not be
        // null, because intValue is called on it.
        String name = payQuestion.getTypename() == null ? "" : payQuestion.getTypename();
        serviceName = "亲测服务-" + name + "-" + payQuestion.getPrice() + "金币";
        // The same whole-coin price is passed twice; intValue drops any fraction.
        ActivityRouter.startPayActivity(from, payQuestion.getPrice().intValue(),
                payQuestion.getPrice().intValue(), serviceName, requestCode);
    }
}
