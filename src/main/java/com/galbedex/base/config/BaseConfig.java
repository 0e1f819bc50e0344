/*
 * Holds app-wide settings as static fields, plus helpers that other modules call to signal each
 * other. Each send method becomes one Android broadcast whose action is either a fixed string or
 * ACTION_HEADER plus a suffix. The two service helpers start a service by class name inside this
 * app's package. Wherever a helper reaches the broadcast or startService call, a null context is
 * replaced by SmApplication.getBaseContext(), and if that is also null nothing is sent.
 */
package com.galbedex.base.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.common.CommonBuildConfig;
import com.galbedex.sm.db.entity.UserSystem;

import java.io.File;

/**
 * 应用的基础配置：渠道、第三方平台的 key、应用内 scheme，以及各模块之间的广播与服务启动。
 */
public class BaseConfig {

    /** 包里没有写入渠道时使用的渠道 */
    public static final String DEFAULT_CHANNEL = CommonBuildConfig.CHANNEL;

    /** 应用内跳转的 scheme，ActivityRouterConfig 的每个地址都以它开头 */
    public static final String SM_SCHEME = "smapp://";

    /** 第三方平台的 key，发布时替换成申请到的值 */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";

    /** 改版模式：隐藏旧的 QQ、微博登录入口和微博分享 */
    public static boolean IS_MAKEOVER = false;

    /** 调试包为 true；SmApplication.init 在非调试包里把它置为 false */
    public static boolean IS_BAIBAO = true;

    /** 应用在外部存储上的目录，升级包等放在它下面 */
    public static final String DEFAULT_OUTSIDE_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "sm";

    /** 用户信息（金币、关注等数值）变化，MyInfoFragment2、UserInfoActivity 等据此刷新 */
    private static final String ACTION_USER_INFO_CHANGED = "com.myinfo.fragment";
    /** 未读消息数变化 */
    private static final String ACTION_UNREAD_MESSAGE = "com.myinfo.noread";
    /** 回答被采纳 */
    private static final String ACTION_ACCEPT_SUCCESS = "com.askques.accept";

    /** 应用市场的包名，按优先顺序 */
    private static final String[] MARKET_PACKAGES = {
            "com.tencent.android.qqdownloader",
            "com.huawei.appmarket",
            "com.xiaomi.market",
            "com.oppo.market",
            "com.bbk.appstore",
            "com.qihoo.appstore",
            "com.baidu.appsearch",
            "com.wandoujia.phoenix2",
            "com.android.vending"
    };

    /** 先取回用户的数值（金币等，同花费前的检查），存好后再通知各页面；取不回时页面按缓存的用户刷新 */
    public static void sendUserValueChangeBroadcast(final Context context) {
        // Without a cached UserSystem there is nothing to check, so pages are told to refresh at
        // once.
        if (UserDataManager.getInstance().getUserSystem() == null) {
            sendBroadcast(context, ACTION_USER_INFO_CHANGED);
            return;
        }
        // The first argument is passed as null. From this callback a broadcast leaves only when
        // the check delivers no user data.
        UserDataManager.getInstance().checkUserRemainedData(null, new UserDataManager.OnCheckUserDataCountResult() {
            @Override
            public void onRemained(UserSystem userData) {
                if (userData == null) {
                    sendBroadcast(context, ACTION_USER_INFO_CHANGED);
                }
            }
        });
    }

    /**
     * Uses a fixed action string, unlike the ask-related helpers whose actions are composed from
     * ACTION_HEADER.
     */
    public static void sendUnreadMessageBroadcast(Context context) {
        sendBroadcast(context, ACTION_UNREAD_MESSAGE);
    }

    /** 采纳成功：我的提问（UserQuesActivity）认 hasAccept 后重新加载两个列表 */
    public static void sendAcceptSucBroadcast(Context context) {
        if (context == null) {
            context = SmApplication.getBaseContext();
        }
        if (context != null) {
            // Sent directly rather than through sendBroadcast because the intent carries the
            // hasAccept extra set to true.
            context.sendBroadcast(new Intent(ACTION_ACCEPT_SUCCESS).putExtra("hasAccept", true));
        }
    }

    /** 提问成功后刷新首页 */
    public static void sendUserAfterAskQuestion(Context context) {
        // The action is composed at call time; with the fallback header it is
        // "com.galbedex.sm.action.USER_AFTER_ASK_QUESTION", and receivers must register that same
        // string.
        sendBroadcast(context, getActionHeader() + ".USER_AFTER_ASK_QUESTION");
    }

    /** 刷新首页的问答列表 */
    public static void sendMainAskListRefreshBroadCast(Context context) {
        sendBroadcast(context, getActionHeader() + ".MAIN_ASK_LIST_REFRESH");
    }

    /** 草稿箱里的提问有变化 */
    public static void sendAskQuesChangeBroadcast(Context context) {
        sendBroadcast(context, getActionHeader() + ".ASK_QUES_CHANGE");
    }

    /** 启动崩溃日志上传服务，它把数据库里未上传的崩溃记录提交到服务器 */
    public static void sendUploadCrashDataBroadcast() {
        // The service is named only by a class string, so a renamed or moved class is not caught
        // at compile time. Its failure shows up inside startAppService instead.
        startAppService(SmApplication.getBaseContext(), "com.galbedex.sm.listeners.CrashDataUploadService");
    }

    /** 启动注销服务：退出登录、断开 IM 和推送 */
    public static void startLogoutService(Context context) {
        startAppService(context, "com.galbedex.sm.listeners.LogoutService");
    }

    /**
     * 返回本机已安装的第 index 个应用市场的包名（按 MARKET_PACKAGES 的顺序），
     * 没有那么多时返回 null，这时 Intent.setPackage(null) 交给系统选择。
     */
    public static String getMarketPackageName(Context context, int index) {
        if (context == null || index < 0) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        // found counts only installed markets, so a missing one uses up no index. With only
        // com.huawei.appmarket and com.android.vending installed, index 0 gives the former, 1
        // gives the latter, and 2 gives null.
        int found = 0;
        for (String pkg : MARKET_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed;
                // that is the whole installed check.
                pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (found == index) {
                return pkg;
            }
            found++;
        }
        return null;
    }

    private static String getActionHeader() {
        String header = SmApplication.ACTION_HEADER;
        // The fallback keeps composed actions from starting with the text "null" when
        // ACTION_HEADER is unset.
        return header != null ? header : "com.galbedex.sm.action";
    }

    private static void sendBroadcast(Context context, String action) {
        if (context == null) {
            context = SmApplication.getBaseContext();
        }
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(action));
    }

    private static void startAppService(Context context, String className) {
        if (context == null) {
            context = SmApplication.getBaseContext();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // An explicit component (this app's package plus the class name) targets exactly that one
        // service.
        intent.setClassName(context.getPackageName(), className);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // 后台限制或服务未声明时启动失败，不影响调用方
            e.printStackTrace();
        }
    }
}
