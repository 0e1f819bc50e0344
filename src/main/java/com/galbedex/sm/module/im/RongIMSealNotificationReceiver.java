/*
 * Handles Rong Cloud offline push callbacks: an arriving push is logged and triggers the app's
 * unread-message broadcast, while a clicked notification is only logged, and both return false so
 * the SDK keeps its own handling.
 */
package com.galbedex.sm.module.im;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.galbedex.base.config.BaseConfig;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 自定义融云离线推送消息接收器
 *
 */
public class RongIMSealNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Logger.i("RongLog", "onNotificationMessageArrived 融云push消息");
        // 发送未读消息广播
        BaseConfig.sendUnreadMessageBroadcast(context);
        return false;//false则有 SDK展示通知
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Logger.i("RongLog", "onNotificationMessageClicked");
        // Same return rule as for arrival, so the SDK still handles the click itself.
        return false;
    }

}
