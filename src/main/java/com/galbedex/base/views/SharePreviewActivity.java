/*
 * Shows a preview of a share item taken from the launch intent, renders its HTML with downloaded
 * images, then snapshots the preview and shares it to one social platform. initViewsAndEvents
 * reads the type, platform name and SmShare from the bundle, fills the header views and calls
 * loadHtml. loadHtml rebuilds the HTML off the main thread under a blocking dialog, and after a
 * 500 ms delay it dismisses the dialog and calls startToShare. startToShare asks for storage
 * permission, captures the scroll view as a bitmap and hands it to ThirdShareManager, finishing
 * the activity once the share succeeds or fails.
 */
package com.galbedex.base.views;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.net.loader.BitmapUtil;
import com.galbedex.sm.db.entity.SmShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

public class SharePreviewActivity extends BaseActivity {

    /**
     * 免费测试
     */
    public static final int TYPE_FREE = 1;

    /**
     * 大神解答
     */
    public static final int TYPE_PAY = 2;

    /**
     * 趣味测试
     */
    public static final int TYPE_FUN = 3;
    /**
     * Keys the launcher must use: the bundle goes under EXTRA_NAME_BUNDLE, and the type, share
     * object and platform name go inside it. The share object is read with the literal "smShare",
     * which equals SMSHARE.
     */
    public static final String EXTRA_NAME_BUNDLE = "sm_bundle";
    public static final String TYPE = "type";
    public static final String SMSHARE = "smShare";
    public static final String SHARE_M = "SHARE_M";


    TextView activityShareTopAnswer;
    TextView activityShareTopChoose;
    TextView activityShareTopTitle;
    ImageView activityShareTopIv;

    /**
     * Shared by loadHtml and startToShare. startToShare replaces its content with its title once
     * the bitmap is captured.
     */
    private SmShare smShare;
    NestedScrollView shareScrollView;
    /**
     * Resolved once from the bundle and used when the share is sent.
     */
    private SHARE_MEDIA shareMedia;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_preview;
    }

    @Override
    protected void initViewsAndEvents() {
        // Stays 0 when no bundle is given, which sets no icon and, with no share to show, leaves
        // the texts as they are.
        int type = 0;
        String shareMedia = "";
        Bundle intent = getIntent().getBundleExtra(EXTRA_NAME_BUNDLE);
        if (intent != null) {
            type = intent.getInt(TYPE, 0);
            shareMedia = intent.getString(SHARE_M);
            smShare = (SmShare) intent.getSerializable("smShare");
        }
        // A null, empty or unknown name falls back to QQ.
        this.shareMedia = getShareMedia(shareMedia);
        activityShareTopIv = findViewById(R.id.activity_share_top_iv);
        activityShareTopTitle = findViewById(R.id.activity_share_top_title);
        activityShareTopChoose = findViewById(R.id.activity_share_top_choose);
        activityShareTopAnswer = findViewById(R.id.activity_share_top_answer);
        shareScrollView = findViewById(R.id.activity_share_top_sv);
        // For free and fun types only the icon is set here, and the texts are filled by the block
        // below. For the pay type the title and tips are set directly, and empty ones are not
        // hidden.
        if (type == TYPE_FREE) {
            activityShareTopIv.setImageResource(R.drawable.icon_mianfei);
        } else if (type == TYPE_PAY) {
            activityShareTopIv.setImageResource(R.drawable.icon_zhineng);
            activityShareTopTitle.setText(smShare.getTitle());
            activityShareTopChoose.setText(smShare.getTips());
            loadHtml(activityShareTopAnswer);
        } else if (type == TYPE_FUN) {
            activityShareTopIv.setImageResource(R.drawable.icon_quwei);
        }
        // Excluding the pay type means loadHtml runs at most once. Empty title or tips views are
        // removed from the layout rather than left blank.
        if (type!=TYPE_PAY && smShare != null){
            if (TextUtils.isEmpty(smShare.getTitle())) {
                activityShareTopTitle.setVisibility(View.GONE);
            } else {
                activityShareTopTitle.setText(smShare.getTitle());
            }
            if (TextUtils.isEmpty(smShare.getTips())) {
                activityShareTopChoose.setVisibility(View.GONE);
            } else {
                activityShareTopChoose.setText(smShare.getTips());
            }
            loadHtml(activityShareTopAnswer);
        }
    }

    private void loadHtml(final TextView tv) {
        // Plain text goes in first so the content shows at once, while the background pass below
        // adds the images.
        tv.setText(Html.fromHtml(smShare.getContent()));
        // The dialog cannot be cancelled, so the screen stays blocked until the delayed step
        // dismisses it.
        final SmProgressDialog progressDialog = new SmProgressDialog.Builder(this).setCancelable(false).show();
        final RxAsyncHandler<Spanned> rxAsyncHandler = new RxAsyncHandler<Spanned>() {
            @Override
            public Spanned doSomethingBackground() {
                // The parser calls getDrawable once for each img source. This runs in
                // doSomethingBackground, so the blocking network call inside it stays off the main
                // thread.
                return Html.fromHtml(smShare.getContent(), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        InputStream is = null;
                        try {
                            Request request = new Request.Builder().url(source)
                                    .build();
                            is = OkHttpUtil.getOkHttpClient().newCall(request).execute().body().byteStream();
                            drawable =
                                    Drawable.createFromStream(is, "src");

                            // Bounds are eight times the drawable's minimum size. A 40×30 image,
                            // for example, gets bounds 320×240.
                            drawable.setBounds(0, 0,
                                    8 * drawable.getMinimumWidth(), 8 * drawable.getMinimumHeight());
                            is.close();
                        } catch (Exception e) {
                            drawable = null;
                        } finally {
                            // Closes the stream when an exception skipped the close inside the
                            // try. Errors from this second close are ignored.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        return drawable;
                    }
                }, null);
            }

            @Override
            public void onNext(Spanned spanned) {
                tv.setText(spanned);
                // The dialog stays up for 500 ms after the spans are set before the capture
                // starts. The delayed callback is delivered on the main thread, which the dialog
                // and the view capture need.
                Observable.just(0)
                        .delay(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<Integer>() {

                            @Override
                            public void onNext(Integer integer) {
                                progressDialog.dismiss();
                                startToShare();
                            }
                        });
            }
        };
        rxAsyncHandler.execute();
    }

    /**
     * The name must match an enum constant exactly. For example, "WEIXIN" gives WEIXIN, while
     * "weixin" matches nothing and falls through to QQ.
     */
    private SHARE_MEDIA getShareMedia(String shareMedia) {
        if (TextUtils.isEmpty(shareMedia)) {
            return SHARE_MEDIA.QQ;
        }
        if (TextUtils.equals(SHARE_MEDIA.QQ.name(), shareMedia)) {
            return SHARE_MEDIA.QQ;
        } else if (TextUtils.equals(SHARE_MEDIA.QZONE.name(), shareMedia)) {
            return SHARE_MEDIA.QZONE;
        } else if (TextUtils.equals(SHARE_MEDIA.WEIXIN.name(), shareMedia)) {
            return SHARE_MEDIA.WEIXIN;
        } else if (TextUtils.equals(SHARE_MEDIA.WEIXIN_CIRCLE.name(), shareMedia)) {
            return SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (TextUtils.equals(SHARE_MEDIA.SINA.name(), shareMedia)) {
            return SHARE_MEDIA.SINA;
        }
        return SHARE_MEDIA.QQ;
    }

    private void startToShare() {
        // The snapshot and share run only after WRITE_EXTERNAL_STORAGE is granted.
        PermissionUtil.checkAndRequestPermissions(this, new PermissionUtil.SimpleOnPermissionRequestCallback() {
            @Override
            public void onSuccess() {
                try {
                    // Captures the whole scroll view, including the header and the rendered HTML,
                    // as one bitmap. If this fails, the user sees a toast and the activity closes
                    // without sharing.
                    Bitmap bitmapByView = BitmapUtil.getBitmapByView(shareScrollView, true);
                    smShare.setShareBitmap(bitmapByView);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SharePreviewActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The rendered content now lives in the bitmap, so the text sent with the share is
                // the title.
                smShare.setContent(smShare.getTitle());
                ThirdShareManager.share(SharePreviewActivity.this, smShare, null,
                        shareMedia, new ThirdShareManager.OnShareResultListener() {
                            @Override
                            public void onSuccess(SHARE_MEDIA shareMedia) {
                                Toast.makeText(SharePreviewActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                // A failed share closes the activity without a message.
                                finish();
                            }
                        });
            }

            @Override
            public void onFailed() {
                Toast.makeText(SharePreviewActivity.this, "没有获得相应的权限，分享失败", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onResume() {
        // Lifecycle events are forwarded to the share manager before the superclass handles them.
        ThirdShareManager.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ThirdShareManager.onDestroy();
        super.onDestroy();
    }
}
