package com.galbedex.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galbedex.sm.db.entity.SmShare;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;

/**
 * 第三方分享（友盟分享）。
 * A share carries, in this order of preference: the captured picture (shareBitmap), a web link
 * (the url given, else the share's url) with title, text and thumbnail, or else the text with the
 * share's picture (imgurl) where it has one.
 * A second share within SHARE_GUARD_MS of the first (a double tap) is ignored unless the first
 * is already over: the platform answered or the page came back to the front (onResume).
 */
public class ThirdShareManager {

    private static final long SHARE_GUARD_MS = 3000;

    private static boolean sharing;
    private static long shareStartTime;
    private static WeakReference<Activity> shareActivity;

    public interface OnShareResultListener {
        void onSuccess(SHARE_MEDIA shareMedia);

        void onFailed(Throwable throwable);
    }

    /**
     * 分享类型编号对应的平台：0 短信，1 微信，2 QQ，3 新浪微博；其他编号为 QQ。
     * The numbering is the one the share-info request uses (shareKind).
     */
    public static SHARE_MEDIA getShareMedia(Integer shareType) {
        if (shareType == null) {
            return SHARE_MEDIA.QQ;
        }
        switch (shareType) {
            case 0:
                return SHARE_MEDIA.SMS;
            case 1:
                return SHARE_MEDIA.WEIXIN;
            case 2:
                return SHARE_MEDIA.QQ;
            case 3:
                return SHARE_MEDIA.SINA;
            default:
                return SHARE_MEDIA.QQ;
        }
    }

    /**
     * 分享到 shareMedia。
     *
     * @param url      link to share; null or empty uses the share's own url
     * @param listener result, may be null
     */
    public static void share(Activity activity, SmShare smShare, String url, SHARE_MEDIA shareMedia,
                             final OnShareResultListener listener) {
        if (activity == null || smShare == null || shareMedia == null) {
            if (listener != null) {
                listener.onFailed(new IllegalArgumentException("分享内容为空"));
            }
            return;
        }
        long now = System.currentTimeMillis();
        if (sharing && now - shareStartTime < SHARE_GUARD_MS) {
            return;
        }
        sharing = true;
        shareStartTime = now;
        shareActivity = new WeakReference<>(activity);

        ShareAction action = new ShareAction(activity).setPlatform(shareMedia);
        String title = smShare.getTitle();
        String content = smShare.getContent();
        String link = TextUtils.isEmpty(url) ? smShare.getUrl() : url;
        Bitmap bitmap = smShare.getShareBitmap();
        if (bitmap != null) {
            action.withMedia(new UMImage(activity, bitmap));
            action.withText(TextUtils.isEmpty(content) ? title : content);
        } else if (!TextUtils.isEmpty(link)) {
            UMWeb web = new UMWeb(link);
            web.setTitle(title);
            web.setDescription(content);
            if (!TextUtils.isEmpty(smShare.getImgurl())) {
                web.setThumb(new UMImage(activity, HttpStringUtil.getImageRealUrl(smShare.getImgurl())));
            }
            action.withMedia(web);
        } else {
            if (!TextUtils.isEmpty(smShare.getImgurl())) {
                action.withMedia(new UMImage(activity, HttpStringUtil.getImageRealUrl(smShare.getImgurl())));
            }
            action.withText(TextUtils.isEmpty(content) ? title : content);
        }
        action.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                sharing = false;
                if (listener != null) {
                    listener.onSuccess(platform);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                sharing = false;
                if (listener != null) {
                    listener.onFailed(t != null ? t : new Exception("分享失败"));
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                sharing = false;
                if (listener != null) {
                    listener.onFailed(new Exception("分享已取消"));
                }
            }
        }).share();
    }

    /**
     * 页面回到前台时调用：此前发起的分享已经结束，可以再次分享。
     */
    public static void onResume() {
        sharing = false;
    }

    /**
     * 页面销毁时调用：释放分享组件。
     */
    public static void onDestroy() {
        sharing = false;
        Activity activity = shareActivity == null ? null : shareActivity.get();
        if (activity != null) {
            UMShareAPI.get(activity).release();
        }
        shareActivity = null;
    }
}
