/*
 * Reports click events to Umeng and, when a base URL has been set, to the app's own server through
 * a Retrofit service built in init. init sets the shared channel and service; onEvent reads them,
 * builds the event, uid, channel and time parameters, and subscribes the request on the io
 * scheduler. Both callbacks of that request are empty, so results and failures are dropped. Events
 * sent before init, or after an init with an empty or rejected base URL, reach only Umeng. The
 * two-argument onEvent uses the id set by setUserId.
 */
package com.galbedex.net.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.galbedex.base.analyze.SmClickAgentService;
import com.galbedex.net.base.OkHttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 点击统计：每个事件交给友盟统计，同时以 GET {baseUrl}data/insert 报给自己的服务器
 * （参数 event、uid、channel、time）。上报在 io 线程进行，失败时丢弃，不影响界面。
 */
public class SmClickAgent {

    /**
     * Written and read under the class lock; null means server reporting is off.
     */
    private static SmClickAgentService service;
    /**
     * Starts as empty, and init turns null into empty, so the channel parameter is never null.
     */
    private static String channel = "";
    private static long userId;

    private SmClickAgent() {
    }

    /**
     * 设置上报的服务器地址和渠道，可以重复调用（切换服务器后重新设置）。
     * baseUrl 无效时只交给友盟统计。
     */
    public static synchronized void init(String baseUrl, String channel) {
        SmClickAgent.channel = channel == null ? "" : channel;
        // Cleared first, so a failed rebuild turns reporting off instead of leaving it on the
        // previous server.
        service = null;
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        try {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(OkHttpUtil.getOkHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(SmClickAgentService.class);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** 登录用户的 id，之后不带 uid 的事件都记在这个用户名下 */
    public static void setUserId(long userId) {
        SmClickAgent.userId = userId;
    }

    public static void onEvent(Context context, String eventName) {
        // userId is 0 until setUserId is called.
        onEvent(context, eventName, userId);
    }

    public static void onEvent(Context context, String eventName, long uid) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (context != null) {
            // Umeng failures are caught, so the server report is still sent.
            try {
                MobclickAgent.onEvent(context.getApplicationContext(), eventName);
            } catch (RuntimeException e) {
                // 统计 SDK 未初始化时忽略
                e.printStackTrace();
            }
        }
        SmClickAgentService api;
        // The service is read under the lock and used outside it, so the request is built without
        // holding the lock.
        synchronized (SmClickAgent.class) {
            api = service;
        }
        if (api == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("event", eventName);
        params.put("uid", String.valueOf(uid));
        params.put("channel", channel);
        // Device clock in milliseconds when onEvent is called.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // The subscription is not kept, so a report already in flight cannot be cancelled.
        api.clickEvent(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // 统计上报失败不重试
                    }
                });
    }
}
