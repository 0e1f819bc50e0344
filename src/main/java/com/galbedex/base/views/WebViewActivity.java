/*
 * Hosts a WebView with a progress bar and toolbar, reading its address, title and share fields
 * from the Intent extras as strings. The toolbar back control and the device back key both step
 * back through the page history before closing. CommentUISetUtil wires up the WebView and its
 * JavaScript callbacks, which this class posts onto the view's thread to share, open a reward
 * dialog, load another address or close the page. The toolbar title comes from the extra when one
 * is given, otherwise from the page's own title.
 */
package com.galbedex.base.views;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galbedex.base.R;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.RewardDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.sm.db.entity.SmShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 应用内网页（路由 ActivityRouterConfig.WEBVIEW_ACTIVITY）。
 * 参数：title 标题，url 网页地址；有 shareKind（不为 -1）时标题栏右边显示分享，
 * 分享 shareUrl（没有时分享网页地址）、shareImage、shareContent。网页可以通过 JS 接口分享、打赏、关闭页面。
 * 返回键先在网页里后退。
 */
public class WebViewActivity extends BaseActivity<BasePresenter> {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    @Override
    public int getLayoutId() {
        return R.layout.web_view_activity;
    }

    /**
     * 路由参数是字符串，也接受 int
     */
    private String stringExtra(String key) {
        // Reads the raw Bundle value, so a number stored under the key turns into its decimal
        // string, e.g. int 3 gives "3"; a missing key or missing extras give null.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    protected void initViewsAndEvents() {
        webView = (WebView) findViewById(R.id.web_view_activity_web);
        progressBar = (ProgressBar) findViewById(R.id.web_view_activity_progress);
        url = stringExtra("url");
        String title = stringExtra("title");
        // Set before the page loads; onReceivedTitle may replace it later when no title extra was
        // given.
        setToolBarTitle(title == null ? "" : title);
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        String shareKind = stringExtra("shareKind");
        // An int -1 extra also reads as "-1", so it hides the share button just like the string.
        if (!TextUtils.isEmpty(shareKind) && !"-1".equals(shareKind)) {
            setToolBarRight(R.drawable.web_view_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });
        }

        CommentUISetUtil.setupWebView(this, webView, new CommentUISetUtil.SimpleOnWebViewJavascriptInterfaceCallback() {
            @Override
            public void share(final SmShare smShare) {
                // Posted to the WebView so the dialogs and the share run on the UI thread
                // whichever thread the callback arrives on.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A single share type goes straight to that platform; none or several open
                        // the chooser dialog.
                        if (smShare.getShareType() != null && smShare.getShareType().length == 1) {
                            SHARE_MEDIA shareMedia = ThirdShareManager.getShareMedia(smShare.getShareType()[0]);
                            ThirdShareManager.share(WebViewActivity.this, smShare, null, shareMedia, null);
                        } else {
                            new SocialShareDialog(WebViewActivity.this).setSmShare(smShare).show();
                        }
                    }
                });
            }

            @Override
            public void toReward(final int otherUid, final String name) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        RewardDialog rewardDialog = new RewardDialog(WebViewActivity.this, R.style.dialog);
                        rewardDialog.setBtnListener(otherUid, name, null);
                        rewardDialog.show();
                    }
                });
            }

            @Override
            public void toWeb(final String href) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(href);
                    }
                });
            }

            @Override
            public void onCancel() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden at 100 and shown again when a new load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                // The extra is read again on each call, so a title passed in is never replaced by
                // the page's title.
                if (TextUtils.isEmpty(stringExtra("title")) && !TextUtils.isEmpty(webTitle)) {
                    setToolBarTitle(webTitle);
                }
            }
        });
        // With no url the WebView stays blank; the loaded address gets CommentUISetUtil's added
        // parameters while the field keeps the plain one used for sharing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(CommentUISetUtil.getUrlWithParams(url));
        }
    }

    private void showShareDialog() {
        SmShare smShare = new SmShare();
        String title = stringExtra("title");
        String content = stringExtra("shareContent");
        String shareUrl = stringExtra("shareUrl");
        smShare.setTitle(title);
        // Content falls back to the title, and the link to the page's url when no shareUrl was
        // given.
        smShare.setContent(TextUtils.isEmpty(content) ? title : content);
        smShare.setUrl(TextUtils.isEmpty(shareUrl) ? url : shareUrl);
        smShare.setImgurl(stringExtra("shareImage"));
        new SocialShareDialog(this).setSmShare(smShare).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise normal key handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommentUISetUtil.destroyWebView(webView);
    }
}
