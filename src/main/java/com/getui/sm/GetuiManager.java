package com.getui.sm;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

/**
 * 个推推送的入口：登录后启动推送服务。
 * SMPushMessageIntentServer then receives the client id (bound to the user by
 * MyPushMessageService) and the pass-through messages.
 */
public class GetuiManager {

    private GetuiManager() {
    }

    public static void startService(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PushManager.getInstance().initialize(appContext);
        appContext.startService(new Intent(appContext, SMPushMessageIntentServer.class));
    }
}
