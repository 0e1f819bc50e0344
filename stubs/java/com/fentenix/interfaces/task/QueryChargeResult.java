/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the query of a charge
 * order's result. Nothing is ever paid, so it answers unpaid (PayResult "PAY_FAIL"), on the main thread.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.interfaces.callback.QueryResultCallback;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryChargeResult {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QueryChargeResult(Activity activity) {
    }

    public void queryResult(String tt, String ot, final QueryResultCallback callback) {
        final QueryRsp rsp;
        try {
            JSONObject header = new JSONObject().put("RetCode", 0).put("ErrMsg", "充值未完成");
            rsp = (QueryRsp) Response.decodeJson(QueryRsp.class,
                    new JSONObject().put("PayResult", "PAY_FAIL").put("mHeader", header));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(rsp);
            }
        });
    }
}
