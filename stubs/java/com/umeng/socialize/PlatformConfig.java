/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize): the app keys
 * of each platform. The stand-in authorises and shares only on a platform whose key was set.
 */
package com.umeng.socialize;

import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        put(appId, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void setQQZone(String appId, String appKey) {
        put(appId, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        put(appKey, SHARE_MEDIA.SINA);
    }

    static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        // SMS goes through the phone's own messaging app and needs no key.
        return platform == SHARE_MEDIA.SMS || !TextUtils.isEmpty(APP_IDS.get(platform));
    }

    private static synchronized void put(String appId, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            APP_IDS.put(platform, appId);
        }
    }
}
