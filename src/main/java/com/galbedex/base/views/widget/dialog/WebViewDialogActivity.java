/*
 * Shows a web page inside a dialog-styled activity sized from the launching intent's width, height
 * and URL extras, with a transparent web view background. The page's script callbacks are turned
 * into UI actions: a direct share or a share picker, a reward dialog, or closing the activity.
 * Each of these is posted to the web view's thread before it runs. Every finish sends a broadcast
 * and applies a fade transition.
 */
package com.galbedex.base.views.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.galbedex.base.R;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.sm.db.entity.SmShare;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 弹窗效果的 WebView activity
 *
 */
public class WebViewDialogActivity extends BaseActivity {

    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String URL = "URL";

    private String url;
    private WebView webView;

    private SocialShareDialog sharePopupWindow;
    private RewardDialog rewardDialog;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 设置 webview 宽高
     *
     * @param width  宽
     * @param height 高
     */
    private void setWebViewLayoutParams(int width, int height) {

        // getIntExtra yields 0 when an extra is absent, so a missing width or height keeps the
        // size from the layout file instead of collapsing the view.
        if (width == 0 || height == 0) {
            return;
        }

        // Existing params are reused so that other values set by the layout survive. New
        // MarginLayoutParams are made only when the view has none yet.
        ViewGroup.LayoutParams marginLayoutParams = webView.getLayoutParams();
        if (marginLayoutParams == null) {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            marginLayoutParams.width = width;
            marginLayoutParams.height = height;
        }
        webView.setLayoutParams(marginLayoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewsAndEvents() {
        int width = getIntent().getIntExtra(WIDTH, 0);
        int height = getIntent().getIntExtra(HEIGHT, 0);
        url = getIntent().getStringExtra(URL);

        webView = (WebView) findViewById(R.id.dialog_web);
        setWebViewLayoutParams(width, height);
        // Clearing both the colour and the drawable's alpha leaves only what the page itself draws
        // visible inside the view's bounds.
        webView.setBackgroundColor(0);// 设置背景色
        webView.getBackground().setAlpha(0);// 设置填充透明度 范围：0-255

        CommentUISetUtil.setupWebView(WebViewDialogActivity.this, webView, new CommentUISetUtil.SimpleOnWebViewJavascriptInterfaceCallback() {
            @Override
            public void share(final SmShare smShare) {
                // Script callbacks are not guaranteed to arrive on the UI thread. Posting to the
                // web view runs the dialog work on its UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A single share type goes straight to that platform. For example, a type
                        // array of length 1 shares with its first entry. A null array, or one with
                        // several entries, opens the picker with the current URL instead.
                        if (smShare.getShareType() != null && smShare.getShareType().length == 1) {
                            SHARE_MEDIA shareMedia = ThirdShareManager.getShareMedia(smShare.getShareType()[0]);
                            ThirdShareManager.share(WebViewDialogActivity.this, smShare, url, shareMedia, null);
                        } else {
                            sharePopupWindow = new SocialShareDialog(WebViewDialogActivity.this);
                            sharePopupWindow.setSmShare(smShare);
                            sharePopupWindow.setContentUrl(url);
                            sharePopupWindow.show();
                        }
                    }
                });

            }

            @Override
            public void toReward(final int otherUid, final String name) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardDialog = new RewardDialog(WebViewDialogActivity.this, R.style.dialog);
                        rewardDialog.setBtnListener(otherUid, name, null);
                        rewardDialog.show();

                    }
                });

            }

            @Override
            public void onCancel() {
                // The page's cancel request closes the activity, which also triggers the broadcast
                // in finish.
                WebViewDialogActivity.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewDialogActivity.this.finish();
                    }
                });

            }
        });
        // The URL is loaded only after setupWebView has configured the view, so the page starts
        // with that configuration in place.
        webView.loadUrl(CommentUISetUtil.getUrlWithParams(url));
        webView.setWebChromeClient(new WebChromeClient() {
            private boolean isShow;

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Page console output is copied to the log under the tag "webview".
                Log.d("webview", message.message());
                return super.onConsoleMessage(message);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress > 70 && !isShow) {
                    isShow = true;
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is torn down after the base class finishes its own destruction.
        CommentUISetUtil.destroyWebView(webView);
    }

    @Override
    public void finish() {
        super.finish();
        // Each path that closes the activity runs through here, whether a cancel from the page or
        // a normal finish, so listeners receive this action every time. The transition override
        // must follow super.finish to replace the default exit animation.
        sendBroadcast(new Intent("com.galbedex.dialog.main"));
        overridePendingTransition(R.anim.transparency_enter_anim, R.anim.transparency_exit_anim);
    }
}
