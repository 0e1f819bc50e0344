/*
 * Bottom sheet of five share targets plus a cancel button, all handled by one onClick that maps
 * the clicked view id to a share platform. The content to share lives in smShare, set either
 * directly or when the asynchronous request in getShareInfoByShareKind returns. A click before
 * that sees whatever smShare holds at the moment, possibly null. Without a listener the dialog
 * shares through ThirdShareManager itself and passes contentUrl along.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.sm.db.entity.SmShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 底部弹出的分享面板（布局 social_share_dialog）：微信、朋友圈、QQ、QQ 空间、微博。
 * 分享内容由 setSmShare 给出，或用 getShareInfoByShareKind 向服务器取；
 * 设置了 OnShareItemClickListener 时点击交给它处理，否则直接分享（链接可由 setContentUrl 替换）。
 */
public class SocialShareDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private SmShare smShare;
    private String contentUrl;
    private OnShareItemClickListener onShareItemClickListener;

    public interface OnShareItemClickListener {
        void onClick(@Nullable SmShare smShare, SHARE_MEDIA shareMedia);
    }

    public SocialShareDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        setContentView(R.layout.social_share_dialog);
        // Anchors the window to the bottom edge and stretches it to full width; this is skipped if
        // there is no window.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.social_share_wechat).setOnClickListener(this);
        findViewById(R.id.social_share_wechat_circle).setOnClickListener(this);
        findViewById(R.id.social_share_qq).setOnClickListener(this);
        findViewById(R.id.social_share_qzone).setOnClickListener(this);
        findViewById(R.id.social_share_sina).setOnClickListener(this);
        findViewById(R.id.social_share_cancel).setOnClickListener(this);
    }

    public SmShare getSmShare() {
        return smShare;
    }

    public SocialShareDialog setSmShare(SmShare smShare) {
        this.smShare = smShare;
        return this;
    }

    /**
     * 分享的链接（为空时用分享内容自己的链接）
     */
    public SocialShareDialog setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public SocialShareDialog setOnShareItemClickListener(OnShareItemClickListener listener) {
        this.onShareItemClickListener = listener;
        return this;
    }

    /**
     * 向服务器取 shareKind 类型的分享内容
     *
     * @param qid 分享内容对应的问题/测试 id
     */
    public void getShareInfoByShareKind(int shareKind, final int qid) {
        // Returns at once. smShare is replaced only when a non-null result arrives; otherwise it
        // keeps its previous value.
        HttpManager.getGetModeImpl().getShareContent(shareKind, new ResultUICallback<SmShare>(activity) {
            @Override
            public void onNext(SmShare share) {
                super.onNext(share);
                if (share != null) {
                    // Stamps the caller's qid onto the fetched content before storing it.
                    share.setQid(qid);
                    smShare = share;
                }
            }
        }.unShowDefaultMessage());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        SHARE_MEDIA media = null;
        if (id == R.id.social_share_wechat) {
            media = SHARE_MEDIA.WEIXIN;
        } else if (id == R.id.social_share_wechat_circle) {
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (id == R.id.social_share_qq) {
            media = SHARE_MEDIA.QQ;
        } else if (id == R.id.social_share_qzone) {
            media = SHARE_MEDIA.QZONE;
        } else if (id == R.id.social_share_sina) {
            media = SHARE_MEDIA.SINA;
        }
        // Every button, cancel included, closes the sheet first. Cancel leaves media null and
        // stops here.
        dismiss();
        if (media == null) {
            return;
        }
        // A set listener takes every platform click, even when smShare is null. Without a
        // listener, missing content shows a toast; otherwise the content is shared, and contentUrl
        // may be null.
        if (onShareItemClickListener != null) {
            onShareItemClickListener.onClick(smShare, media);
        } else if (smShare == null) {
            Toast.makeText(activity, R.string.social_share_no_content, Toast.LENGTH_SHORT).show();
        } else {
            ThirdShareManager.share(activity, smShare, contentUrl, media, null);
        }
    }
}
