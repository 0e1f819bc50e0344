/*
 * A popup menu whose state lives in a few fields: the share content, qid, isCz and the collected
 * flag. The setters for isCz and the collected flag rerun updateViews so the labels track them.
 * Every click first dismisses the popup. Sharing needs only content, while collecting and liking
 * need a logged-in user and a qid, call the server, and update the same fields from the reply.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.UserSystem;

import java.io.IOException;

import okhttp3.Call;

/**
 * 详情页右上角的菜单（布局 detail_menu_popup_window）：分享、收藏/取消收藏、点赞。
 * 分享内容由 setSmShare 给出，或按 setShareKind 的类型用 getShareInfoByShareKind 向服务器取。
 */
public class DetailMenuPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Activity activity;
    private final TextView collectTv;
    private final TextView likeTv;
    private SmShare smShare;
    private int shareKind;
    /**
     * Required for collecting and liking; while it is null, those clicks do nothing.
     */
    private Integer qid;
    /**
     * Nullable; null is treated as not liked.
     */
    private Integer isCz;
    private boolean hasBeenShoucang;

    public DetailMenuPopupWindow(Activity activity) {
        // The fourth argument makes the popup focusable, so it takes touches and the back key.
        super(LayoutInflater.from(activity).inflate(R.layout.detail_menu_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        setOutsideTouchable(true);
        // A background drawable, here transparent, is what lets outside touches dismiss the popup
        // on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        View content = getContentView();
        content.findViewById(R.id.detail_menu_share).setOnClickListener(this);
        collectTv = (TextView) content.findViewById(R.id.detail_menu_collect);
        collectTv.setOnClickListener(this);
        likeTv = (TextView) content.findViewById(R.id.detail_menu_like);
        likeTv.setOnClickListener(this);
        // Sets the initial labels: collect, and like enabled.
        updateViews();
    }

    public void setSmShare(SmShare smShare) {
        this.smShare = smShare;
    }

    /**
     * 分享内容的类型（getShareInfoByShareKind 用）
     */
    public void setShareKind(int shareKind) {
        this.shareKind = shareKind;
    }

    public void setQid(Integer qid) {
        this.qid = qid;
    }

    /**
     * 1 表示已经点过赞
     */
    public void setIsCz(Integer isCz) {
        this.isCz = isCz;
        updateViews();
    }

    public void setHasBeenShoucang(boolean hasBeenShoucang) {
        this.hasBeenShoucang = hasBeenShoucang;
        updateViews();
    }

    private void updateViews() {
        collectTv.setText(hasBeenShoucang ? R.string.detail_menu_uncollect : R.string.detail_menu_collect);
        boolean liked = isCz != null && isCz == 1;
        likeTv.setText(liked ? R.string.detail_menu_liked : R.string.detail_menu_like);
        // Once liked, the button is disabled, so a second like request cannot be sent from this
        // popup.
        likeTv.setEnabled(!liked);
    }

    /**
     * 按 shareKind 向服务器取分享内容
     */
    public void getShareInfoByShareKind() {
        // Asynchronous: the share stays unset until the reply arrives, and a share click before
        // then only shows a toast. A null reply keeps whatever share was set before.
        HttpManager.getGetModeImpl().getShareContent(shareKind, new ResultUICallback<SmShare>(activity) {
            @Override
            public void onNext(SmShare share) {
                super.onNext(share);
                if (share != null) {
                    // qid is read when the reply arrives, so it has to be set by then to be copied
                    // into the share.
                    if (qid != null) {
                        share.setQid(qid);
                    }
                    smShare = share;
                }
            }
        }.unShowDefaultMessage());
    }

    @Override
    public void onClick(View v) {
        // Dismissed first for every item, including clicks that end in a toast or on the login
        // page.
        dismiss();
        int id = v.getId();
        if (id == R.id.detail_menu_share) {
            if (smShare == null) {
                Toast.makeText(activity, R.string.social_share_no_content, Toast.LENGTH_SHORT).show();
                return;
            }
            new SocialShareDialog(activity).setSmShare(smShare).show();
            return;
        }
        // Sharing is handled above, so it works without login. The other two items send logged-out
        // users to the login page before the qid check.
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        if (user == null) {
            ActivityRouter.goToLoginActivity(activity);
            return;
        }
        if (qid == null) {
            return;
        }
        if (id == R.id.detail_menu_collect) {
            if (hasBeenShoucang) {
                removeFavorite(user.getUserId());
            } else {
                addFavorite(user.getUserId());
            }
        } else if (id == R.id.detail_menu_like) {
            like(user.getUserId());
        }
    }

    private void addFavorite(long userId) {
        HttpManager.getMyFavoriteManager().addStarsignTarotFavorite(activity, userId, qid, 1,
                new OkHttpUICallBack<String>(activity) {
                    @Override
                    public void _onResponse(Call call, String ret) throws IOException {
                        // Both "0" and "1" count as collected. Any other reply goes to _onFailure
                        // with a retry message.
                        if ("0".equals(ret) || "1".equals(ret)) {
                            setHasBeenShoucang(true);
                            Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            _onFailure(call, new Throwable("收藏失败,请重试!"));
                        }
                    }
                });
    }

    private void removeFavorite(long userId) {
        // The delete call takes qid as a String. Only a reply of "1" clears the collected flag;
        // anything else leaves the flag as it is and shows a toast.
        HttpManager.getMyFavoriteManager().delStarsignTarotFavorite(activity, userId, String.valueOf(qid), 1,
                new OkHttpUICallBack<String>(activity) {
                    @Override
                    public void _onResponse(Call call, String ret) throws IOException {
                        if ("1".equals(ret)) {
                            setHasBeenShoucang(false);
                            Toast.makeText(activity, "已取消收藏", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "取消收藏失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void like(long userId) {
        HttpManager.getPostModelImpl().addaskcz(userId, qid, new ResultUICallback<String>(activity) {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                // "1" 点赞成功，"0" 已经赞过
                if ("1".equals(result)) {
                    // Both replies end in the liked state, which disables the button. Any other
                    // reply changes nothing here.
                    setIsCz(1);
                    Toast.makeText(activity, "赞成功!", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(result)) {
                    setIsCz(1);
                    Toast.makeText(activity, "已赞!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
