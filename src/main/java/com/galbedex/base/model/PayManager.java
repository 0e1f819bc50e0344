/*
 * Runs payment in two steps. A public start method first places the order through HttpManager's
 * PostObject, OrderCallback unwraps the server reply, and the order text goes to the WeChat or
 * Alipay branch that launches the payment app. WeChat reports back through a one-shot
 * BroadcastReceiver registered on the application context for ACTION_WX_PAY_RESULT. Alipay's
 * PayTask runs on an RxJava io thread, and its result map is read on the main thread. Failures
 * found here reach the listener's onFailed as a string resource or the server's text, and are
 * dropped when the listener is null.
 */
package com.galbedex.base.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.galbedex.base.R;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.UICallback;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.db.entity.CouponJson;
import com.galbedex.sm.db.entity.PayCode;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.WxPayEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;

/**
 * 微信支付（微信 SDK）和支付宝支付（支付宝 SDK），结果交给 {@link OnPayResultListener}。
 * <p>
 * 只有支付应用自己报告支付完成（微信 errCode 0、支付宝 resultStatus 9000）时才回调 onSuccess；
 * 订单是否已付款以服务器收到的支付通知为准，这里不改订单状态。
 * 设备上没有装微信或支付宝时，直接回调 onFailed，不发起支付。
 */
public class PayManager {

    /** WXPayEntryActivity 收到微信支付结果后发出的广播，errCode 在同名 extra 里 */
    public static final String ACTION_WX_PAY_RESULT = "com.galbedex.wxpay";

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /** 支付宝：支付成功 */
    private static final String ALIPAY_SUCCESS = "9000";
    /** 支付宝：结果确认中 */
    private static final String ALIPAY_PROCESSING = "8000";
    /** 支付宝：用户取消 */
    private static final String ALIPAY_CANCEL = "6001";

    /**
     * Only static entry points; no instances.
     */
    private PayManager() {
    }

    /**
     * 支付结果
     */
    public interface OnPayResultListener {
        /**
         * 支付应用报告支付完成
         *
         * @param orderId    订单号
         * @param couponJson 使用的优惠券，没有时为 null
         */
        void onSuccess(String orderId, CouponJson couponJson);

        /**
         * 没有完成支付（未安装、取消、失败）
         */
        void onFailed(String message);
    }

    // ------------------------------------------------------------------------------------------
    // 微信
    // ------------------------------------------------------------------------------------------

    /**
     * 先向服务器下单（PostObject.getWeiXinPay），再用返回的支付参数调起微信支付
     */
    public static void startWeChatPay(final Activity activity, long appuserId, int money, int gold, int freegold,
                                      String buqiandate, int paytestid, String lid, final OnPayResultListener listener) {
        // Checked before the order request, so no server-side order is created when WeChat is
        // missing.
        if (!AppUtil.isAppInstalled(activity, WECHAT_PACKAGE)) {
            fail(activity, listener, R.string.base_net_pay_wechat_not_installed);
            return;
        }
        HttpManager.getPostObject().getWeiXinPay(activity, appuserId, money, gold, freegold, buqiandate, paytestid, lid,
                new OrderCallback(activity, listener) {
                    @Override
                    void onOrder(String order) {
                        // parseObject turns unreadable text into an empty object. That object then
                        // fails checkArgs and ends as a params error instead of an exception.
                        startWeChatPay(activity, parseObject(order), listener);
                    }
                });
    }

    /**
     * 用服务器下单返回的支付参数调起微信支付
     */
    public static void startWeChatPay(Activity activity, WxPayEntity wxPayEntity, OnPayResultListener listener) {
        // Serialising the entity to a JSON tree lets both entry points share the key lookups
        // below. A null entity becomes an empty object and ends in the params error.
        JsonElement json = wxPayEntity == null ? null : GsonSingleton.getInstance().toJsonTree(wxPayEntity);
        startWeChatPay(activity, json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(), listener);
    }

    private static void startWeChatPay(Activity activity, JsonObject order, final OnPayResultListener listener) {
        // The receiver is registered and later unregistered on this same application context,
        // which outlives the activity that started the payment.
        final Context appContext = activity.getApplicationContext();
        final IWXAPI api = WXAPIFactory.createWXAPI(appContext, BaseConfig.WX_APP_ID);
        // The SDK's own check is also reached through the WxPayEntity entry, which skips the
        // AppUtil check.
        if (!api.isWXAppInstalled()) {
            fail(activity, listener, R.string.base_net_pay_wechat_not_installed);
            return;
        }
        PayReq req = new PayReq();
        req.appId = stringOf(order, "appid");
        // When the server omits appid, WX_APP_ID is used, and whichever value ends up here is the
        // one later given to registerApp.
        if (TextUtils.isEmpty(req.appId)) {
            req.appId = BaseConfig.WX_APP_ID;
        }
        req.partnerId = stringOf(order, "partnerid");
        req.prepayId = stringOf(order, "prepayid");
        req.nonceStr = stringOf(order, "noncestr");
        req.timeStamp = stringOf(order, "timestamp");
        req.packageValue = stringOf(order, "package");
        req.sign = stringOf(order, "sign");
        // checkArgs is the SDK's field check. Failing here returns before any receiver is
        // registered, so there is nothing to undo.
        if (!req.checkArgs()) {
            fail(activity, listener, R.string.base_net_pay_params_error);
            return;
        }
        String orderId = stringOf(order, "orderid");
        // The listener receives the server's orderid, or the prepay id when the order carries
        // none.
        final String resultOrderId = TextUtils.isEmpty(orderId) ? req.prepayId : orderId;
        final Context context = activity;

        // 微信把结果交给 WXPayEntryActivity，它再以广播转给这里；只收一次
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregistering first makes each receiver handle exactly one result, even when
                // there is no listener to notify.
                appContext.unregisterReceiver(this);
                // A broadcast without errCode defaults to ERR_COMM and is reported with the plain
                // failure message.
                int errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
                if (listener == null) {
                    return;
                }
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    listener.onSuccess(resultOrderId, null);
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onFailed(context.getString(R.string.base_net_pay_cancel));
                } else {
                    listener.onFailed(context.getString(R.string.base_net_pay_failed));
                }
            }
        };
        // Registered before sendReq, so the receiver already exists when WXPayEntryActivity
        // broadcasts the result.
        appContext.registerReceiver(receiver, new IntentFilter(ACTION_WX_PAY_RESULT));
        api.registerApp(req.appId);
        // A false return means WeChat was not launched. The receiver is removed so it does not
        // stay registered waiting for a result.
        if (!api.sendReq(req)) {
            appContext.unregisterReceiver(receiver);
            fail(activity, listener, R.string.base_net_pay_failed);
        }
    }

    // ------------------------------------------------------------------------------------------
    // 支付宝
    // ------------------------------------------------------------------------------------------

    /**
     * 先向服务器下单（PostObject.getZfbPay），再用返回的订单调起支付宝支付
     */
    public static void startAlipay(final Activity activity, long appuserId, int money, int gold, int freegold,
                                   String buqiandate, int paytestid, String lid, final OnPayResultListener listener) {
        if (!AppUtil.isAppInstalled(activity, ALIPAY_PACKAGE)) {
            fail(activity, listener, R.string.base_net_pay_alipay_not_installed);
            return;
        }
        HttpManager.getPostObject().getZfbPay(activity, appuserId, money, gold, freegold, buqiandate, paytestid, lid,
                new OrderCallback(activity, listener) {
                    @Override
                    void onOrder(String order) {
                        // A reply Gson cannot map to PayCode, or one that maps to null (such as
                        // the JSON literal null), is reported as a params error.
                        PayCode payCode;
                        try {
                            payCode = GsonSingleton.getInstance().fromJson(order, PayCode.class);
                        } catch (RuntimeException e) {
                            payCode = null;
                        }
                        if (payCode == null) {
                            fail(activity, listener, R.string.base_net_pay_params_error);
                        } else {
                            startAlipay(activity, payCode, listener);
                        }
                    }
                });
    }

    /**
     * 用服务器下单返回的订单调起支付宝支付（在后台线程等待支付宝的结果）
     */
    public static void startAlipay(final Activity activity, final PayCode payCode, final OnPayResultListener listener) {
        // Repeated here because this overload is public too and can be called with a PayCode
        // directly.
        if (!AppUtil.isAppInstalled(activity, ALIPAY_PACKAGE)) {
            fail(activity, listener, R.string.base_net_pay_alipay_not_installed);
            return;
        }
        // out_trade_no is the one required field; other empty fields are simply left out of the
        // order string.
        if (payCode == null || TextUtils.isEmpty(payCode.getOut_trade_no())) {
            fail(activity, listener, R.string.base_net_pay_params_error);
            return;
        }
        // fromCallable defers the payV2 call until subscription. subscribeOn runs it on the io
        // scheduler, and observeOn brings the result map back to the main thread for the listener.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // buildAlipayOrder runs on the io thread as well, so a key or signing exception
                // reaches the error consumer below.
                return new PayTask(activity).payV2(buildAlipayOrder(payCode), true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) {
                        // A null map or a missing resultStatus falls through to the generic
                        // failure message.
                        String status = result == null ? null : result.get("resultStatus");
                        if (listener == null) {
                            return;
                        }
                        if (ALIPAY_SUCCESS.equals(status)) {
                            // Success reports payCode's orderid, which is a different field from
                            // out_trade_no, and never passes a coupon.
                            listener.onSuccess(payCode.getOrderid(), null);
                        } else if (ALIPAY_CANCEL.equals(status)) {
                            listener.onFailed(activity.getString(R.string.base_net_pay_cancel));
                        } else if (ALIPAY_PROCESSING.equals(status)) {
                            // 8000 goes to onFailed with the processing message; whether the order
                            // is paid is left to the server notice.
                            listener.onFailed(activity.getString(R.string.base_net_pay_processing));
                        } else {
                            listener.onFailed(activity.getString(R.string.base_net_pay_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(ExceptionUtl.catchTheError(throwable));
                        }
                    }
                });
    }

    /**
     * 支付宝移动支付的订单串：服务器给出的订单字段，有私钥时附上 RSA 签名
     */
    private static String buildAlipayOrder(PayCode payCode) throws Exception {
        // Field order here is exactly the text that gets signed, so reordering or adding
        // appendField calls changes the signature. Both subject and body carry getBody().
        StringBuilder order = new StringBuilder();
        appendField(order, "seller_id", payCode.getSeller_email());
        appendField(order, "out_trade_no", payCode.getOut_trade_no());
        appendField(order, "subject", payCode.getBody());
        appendField(order, "body", payCode.getBody());
        appendField(order, "total_fee", String.valueOf(payCode.getPrice()));
        appendField(order, "notify_url", payCode.getNotify_url());
        appendField(order, "service", "mobile.securitypay.pay");
        appendField(order, "payment_type", "1");
        appendField(order, "_input_charset", "utf-8");
        String info = order.toString();
        // Without a private key the unsigned string is returned, with no sign or sign_type
        // appended.
        if (TextUtils.isEmpty(payCode.getPrivate_key())) {
            return info;
        }
        // The key text is Base64 of a PKCS#8 RSA private key. Malformed Base64 or key data throws
        // and ends in the error consumer.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(payCode.getPrivate_key(), Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        // The signature covers the quoted field string exactly as built above, in UTF-8.
        signature.update(info.getBytes("UTF-8"));
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        // A Base64 signature can contain '+', '/' and '=', so it is URL-encoded before being
        // quoted like the other fields.
        return info + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
    }

    private static void appendField(StringBuilder order, String name, String value) {
        // An empty or null value adds no field at all. For example, a="1", an empty b and c="x"
        // give a="1"&c="x", with '&' placed only between fields that were written.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (order.length() > 0) {
            order.append('&');
        }
        order.append(name).append("=\"").append(value).append('"');
    }

    // ------------------------------------------------------------------------------------------

    private static void fail(Context context, OnPayResultListener listener, int messageRes) {
        // With no listener the failure is dropped.
        if (listener != null) {
            listener.onFailed(context.getString(messageRes));
        }
    }

    private static String stringOf(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // An absent key and a JSON null both give null. A numeric value such as 12345 comes back
        // as the string "12345".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = GsonSingleton.getInstance().fromJson(text, JsonElement.class);
            // Arrays, primitives and parse errors all yield an empty object, never null.
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /**
     * 下单请求的回调：服务器返回 {code, content}，code 为 0 时 content 是错误信息，否则 content 是订单
     */
    private abstract static class OrderCallback extends UICallback {
        private final Activity activity;
        private final OnPayResultListener listener;

        OrderCallback(Activity activity, OnPayResultListener listener) {
            // UICallback takes an RxAppCompatActivity; any other Activity is passed to it as null.
            super(activity instanceof RxAppCompatActivity ? (RxAppCompatActivity) activity : null);
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Called only with non-empty order text.
         */
        abstract void onOrder(String order);

        @Override
        protected void _onResponse(Call call, String body) throws IOException {
            String order = body;
            // Replies recognised by ReturnJson.isReturnJson are unwrapped.
            // {"code":0,"content":"msg"} goes to onFailed("msg"), while any other code passes
            // content on as the order. Unrecognised replies are used as the order unchanged.
            if (body != null && ReturnJson.isReturnJson(body)) {
                ReturnJson returnJson = GsonSingleton.getInstance().fromJson(body, ReturnJson.class);
                if (returnJson == null || returnJson.getCode() == 0) {
                    if (listener != null) {
                        listener.onFailed(returnJson == null || TextUtils.isEmpty(returnJson.getContent())
                                ? activity.getString(R.string.base_net_pay_failed) : returnJson.getContent());
                    }
                    return;
                }
                order = returnJson.getContent();
            }
            // An empty order, whether the raw body or the unwrapped content, ends as a params
            // error.
            if (TextUtils.isEmpty(order)) {
                fail(activity, listener, R.string.base_net_pay_params_error);
            } else {
                onOrder(order);
            }
        }

        @Override
        protected void _onFailure(Call call, Exception e) {
            // 提示交给 listener（调用方显示），这里不再 Toast
            if (listener != null) {
                listener.onFailed(ExceptionUtl.catchTheError(e));
            }
        }
    }
}
