/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize): one share to
 * a platform. There is no platform app to hand the content to: a share with content, to a platform
 * whose key is set, reports started and done; otherwise it reports the error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private Object media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final Throwable refused;
        if (target == null) {
            refused = new IllegalStateException("no platform to share to");
        } else if (!PlatformConfig.isConfigured(target)) {
            refused = new IllegalStateException(target + " has no app key set in PlatformConfig");
        } else if ((text == null || text.isEmpty()) && media == null) {
            refused = new IllegalStateException("nothing to share");
        } else {
            refused = null;
        }
        if (Config.DEBUG) {
            Log.d(TAG, "share to " + target + ": text=" + text + ", media=" + media
                    + (refused == null ? "" : ", refused: " + refused.getMessage()));
        }
        if (listener == null) {
            return;
        }
        final UMShareListener callback = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(target);
                if (refused != null) {
                    callback.onError(target, refused);
                } else {
                    callback.onResult(target);
                }
            }
        });
    }
}
