/*
 * Binds each question into a share block: a sharer count with the number in red, a main share
 * button, per-platform share icons, an optional points label and an auto-playing ad banner. Each
 * bind rebuilds the shared shareData field from its item. The main button's dialog and the
 * platform icons both read that field when clicked, so they use the most recently bound item. The
 * button's label and click handler come from setShareButtonAction and a forced visibility from
 * setShareButtonVisibility; both are read during binding, so they only affect binds that happen
 * after they are set. getShareButton returns the button from the last bind.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmThirdTest;
import com.galbedex.sm.module.quesnews.ques.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文章分享item分享按钮
 */
public class ShareItemAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {

    private Activity activity;
    private SmShare shareData;
    /**
     * Copied into every SmShare built during binding.
     */
    private int shareMode;
    private String shareText;
    /**
     * When non-null, replaces the default share dialog on the main button.
     */
    private View.OnClickListener externalClickListener;
    /**
     * 分享按钮的可见性
     */
    private int shareButtonVisibility = -1;
    /**
     * The button from the most recent bind; null until the first bind.
     */
    private Button shareButton;

    public ShareItemAdapter(Activity activity, int shareMode) {
        this.activity = activity;
        this.shareMode = shareMode;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SparseArrayViewHolder itemHolder = (SparseArrayViewHolder) holder;
        SmAskQuestionJson data = getData().get(position);
        if (data == null) {
            return;
        }
        // A null share count is shown as "0".
        String shareCount = "0";
        if (data.getShareCount() == null) {
            shareCount = "0";
        } else {
            shareCount = data.getShareCount() + "";
        }
        TextView shareCountView = itemHolder.getView(R.id.ring_share_count);
        String text = "已有" + shareCount + "人分享";
        SpannableString shareCountSpay = new SpannableString(text);
        // The span covers the first match of the count in the text; for a count of 12 the text is
        // "已有12人分享" and the red range runs from index 2 to 4.
        shareCountSpay.setSpan(new ForegroundColorSpan(ScreenUtils.getColorFromRes(activity, R.color.btn_red)), text.indexOf(shareCount)
                , text.indexOf(shareCount) + shareCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        shareCountView.setText(shareCountSpay);

        shareButton = itemHolder.getView(R.id.btn_share);
        // Visibility is reset on every bind before any forced value is applied, so a reused view
        // does not keep an earlier state.
        shareButton.setVisibility(View.VISIBLE);
        // The label stays null until setShareButtonAction is called.
        itemHolder.setText(R.id.btn_share, shareText);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalClickListener != null) {
                    externalClickListener.onClick(v);
                } else {
                    showShareDialog();
                }
            }
        });

        // -1 means no visibility was forced; any other value overrides the reset above.
        if (shareButtonVisibility != -1) {
            shareButton.setVisibility(shareButtonVisibility);
        }

        // A positive point count shows the label; zero or less hides it explicitly so a reused
        // view does not keep it.
        if (data.getPayPoint() > 0) {
            itemHolder.getView(R.id.tv_integral).setVisibility(View.VISIBLE);
            itemHolder.setText(R.id.tv_integral, String.format(Locale.CHINESE, "分享+%1d积分", data.getPayPoint()));
        } else {
            itemHolder.getView(R.id.tv_integral).setVisibility(View.GONE);
        }

        // A new SmShare replaces the previous item's one, so share actions follow the last bound
        // item.
        shareData = new SmShare();
        shareData.setContent(data.getSharecontent());
        shareData.setUrl(data.getShareurl());
        shareData.setTitle(data.getSharetitle());
        shareData.setImgurl(data.getShareimg());
        shareData.setShareMode(shareMode);
        shareData.setQid(data.getSmAskQuestionId());

        itemHolder.getView(R.id.share_wechat).setOnClickListener(platformShareListener);
        itemHolder.getView(R.id.share_wechat_circle).setOnClickListener(platformShareListener);

        // When IS_MAKEOVER is set, the third icon is hidden and gets no listener.
        if (BaseConfig.IS_MAKEOVER) {
            itemHolder.getView(R.id.share_sina).setVisibility(View.GONE);
        } else {
            itemHolder.getView(R.id.share_sina).setOnClickListener(platformShareListener);
        }
        bindAdBanner((Banner) itemHolder.getView(R.id.share_item_ad), data.getSmThirdTests());
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The first argument is 20dp converted to pixels for the current screen density.
        return new LinearLayoutHelper(ScreenUtils.dp2px(activity, 20), 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // The view is inflated without attaching it, since RecyclerView adds it to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ring_item_share, parent, false);
        return new SparseArrayViewHolder(view);
    }

    private void bindAdBanner(Banner adBanner, final List<SmThirdTest> sthList) {
        // A null or empty list hides the banner and nothing else is set up.
        if (sthList == null || sthList.isEmpty()) {
            adBanner.setVisibility(View.GONE);
            return;
        } else {
            adBanner.setVisibility(View.VISIBLE);
        }
        // Image URLs are added in list order, so a banner position is also the index into sthList
        // used by the click handler.
        List<String> imageList = new ArrayList<>();
        for (SmThirdTest sth : sthList) {
            imageList.add(sth.getImgurl());
        }
        adBanner.setBannerStyle(1).setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                loadBannerImage(context, path, (ImageView) imageView);
            }

            public void loadBannerImage(Context context, Object path, ImageView imageView) {
                // The cast holds because the banner is given only the strings from getImgurl.
                com.galbedex.net.loader.ImageLoader.getInstance().load(activity, (String) path, imageView);
            }
        }).setImages(imageList).setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes the list captured for this bind, opening its link with its
                // name and image.
                ActivityRouter.startWebViewActivity(activity, sthList.get(position).getName(), sthList.get(position).getLink(), sthList.get(position).getImgurl(), 4);
            }
        }).setBannerAnimation(Transformer.Default).isAutoPlay(true).setDelayTime(3000).setIndicatorGravity(6).start();
    }

    private void showShareDialog() {
        new SocialShareDialog(activity).setSmShare(shareData).show();
    }

    private View.OnClickListener platformShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each icon is dispatched by view id; any other id does nothing.
            int i = v.getId();
            if (i == R.id.share_wechat) {
                ThirdShareManager.share(activity, shareData, null, SHARE_MEDIA.WEIXIN, null);

            } else if (i == R.id.share_wechat_circle) {
                ThirdShareManager.share(activity, shareData, null, SHARE_MEDIA.WEIXIN_CIRCLE, null);

            } else if (i == R.id.share_sina) {
                ThirdShareManager.share(activity, shareData, null, SHARE_MEDIA.SINA, null);

            }
        }
    };

    /**
     * Read at the next bind; passing a null listener restores the default share dialog.
     */
    public void setShareButtonAction(String text, View.OnClickListener listener) {
        shareText = text;
        externalClickListener = listener;
    }

    /**
     * Returns null before the first bind, otherwise the button last bound.
     */
    public Button getShareButton() {
        return shareButton;
    }

    /**
     * 设置请在adapter绑定到view前设置
     */
    public void setShareButtonVisibility(int visibility) {
        shareButtonVisibility = visibility;
    }

}
