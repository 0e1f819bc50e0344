/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): its requests to the pay
 * service. There is no pay service and nothing is ever paid: an order is taken with no payment
 * step (Invoke "NO"), so the caller goes straight to the query, which answers unpaid; the charge
 * list is empty. Answers come on the main thread.
 */
package com.fentenix.interfaces.network;

import android.os.Handler;
import android.os.Looper;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryChargeListRequest;
import com.fentenix.interfaces.network.protocol.response.PayOrderRsp;
import com.fentenix.log.Logger;
import com.fentenix.network.IHttpReqTaskListener;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class HttpReqTask {
    private static final String TAG = "HttpReqTask";
    private static final HttpReqTask INSTANCE = new HttpReqTask();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private HttpReqTask() {
    }

    public static HttpReqTask getInstance() {
        return INSTANCE;
    }

    public void order(OrderBean orderBean, IHttpReqTaskListener listener) {
        PayOrderRsp rsp = new PayOrderRsp();
        rsp.TT = orderBean.getTT();
        rsp.OT = UUID.randomUUID().toString().replace("-", "");
        rsp.Invoke = "NO";
        rsp.PayParam = "";
        answer(rsp, listener);
    }

    public void queryChargeList(QueryChargeListRequest request, IHttpReqTaskListener listener) {
        answer(new Response(), listener);
    }

    private void answer(Response rsp, final IHttpReqTaskListener listener) {
        final JSONObject json;
        try {
            JSONObject body = new JSONObject(gson.toJson(rsp));
            JSONObject header = new JSONObject();
            header.put("RetCode", 0);
            header.put("ErrMsg", "");
            body.put("mHeader", header);
            json = body;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Logger.info(TAG, "answer", json.toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPreExecute();
                listener.onPostExeute(json);
            }
        });
    }
}
