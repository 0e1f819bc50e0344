/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize). There is no
 * platform to sign in with: authorising a platform whose key is set in PlatformConfig answers with
 * a stand-in account of that platform for this device, the same on every call and run (its ids
 * derive from a device id kept in this app's preferences). Answers come on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final String TAG = "UMShareAPI";
    private static final String PREFS = "umeng_socialize_standin";
    private static final String KEY_DEVICE_ID = "device_id";

    private static UMShareAPI instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
            ContextUtil.setContext(instance.context);
            DeviceConfig.context = instance.context;
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.shareConfig = config;
        }
        debug("share config " + shareConfig);
    }

    /** Whether the platform's own app is on this device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String packageName = packageOf(platform);
        if (packageName == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Authorises the platform; the answer carries the account's ids and token. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener, false);
    }

    /** Authorises the platform when needed and answers with the account's profile. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener, true);
    }

    /** Signs out of the platform; the stand-in keeps no authorisation to drop. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        debug("authorisation of " + platform + " removed");
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /** No platform app runs, so no result from one is ever waiting here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is held for a platform app, so nothing is let go. */
    public void release() {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener, boolean profile) {
        final Map<String, String> account;
        final Throwable refused;
        if (platform == null || platform == SHARE_MEDIA.SMS || platform == SHARE_MEDIA.QZONE
                || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            account = null;
            refused = new UnsupportedOperationException("no sign-in on " + platform);
        } else if (!PlatformConfig.isConfigured(platform)) {
            account = null;
            refused = new IllegalStateException(platform + " has no app key set in PlatformConfig");
        } else {
            account = account(platform, profile);
            refused = null;
        }
        debug("sign-in on " + platform + (refused == null ? " as " + account.get("uid") : " refused: " + refused.getMessage()));
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (refused != null) {
                    listener.onError(platform, action, refused);
                } else {
                    listener.onComplete(platform, action, account);
                }
            }
        });
    }

    private Map<String, String> account(SHARE_MEDIA platform, boolean profile) {
        String device = deviceId();
        String uid = platform.name().toLowerCase(Locale.ROOT) + "_" + device;
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("unionid", uid);
        }
        data.put("accessToken", "token_" + uid);
        data.put("refreshToken", "refresh_" + uid);
        data.put("expiration", String.valueOf(Long.MAX_VALUE));
        if (profile) {
            data.put("name", platform.name() + "_" + device.substring(0, 6));
            data.put("gender", "");
            data.put("iconurl", "");
        }
        return data;
    }

    private synchronized String deviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    private static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    private static void debug(String message) {
        if (Config.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
