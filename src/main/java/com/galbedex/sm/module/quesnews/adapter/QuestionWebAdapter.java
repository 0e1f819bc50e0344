/*
 * Binds each question into a header with its title, poster name, time and a round avatar that
 * opens the poster's profile, and shows the description in a WebView so images and text can mix.
 * One field is shared by all items: the last measured WebView content height. It is written after
 * each load and on recycle, and set as the minimum height on the next bind so the view keeps its
 * size while content reloads. The WebView's tag holds the ask time of the content it last loaded;
 * a bind with the same time skips the reload, and recycling clears the tag.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.module.quesnews.ques.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 问题详情的title用户信息与问题描述信息
 */
public class QuestionWebAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
    private Activity activity;
    /**
     * 保存上一次该WebView的content高度
     */
    private int webContentHeight;

    public QuestionWebAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // Holders of any other type are left unbound.
        if(!(holder1 instanceof SparseArrayViewHolder)) return;
        final SparseArrayViewHolder holder = (SparseArrayViewHolder) holder1;
        final SmAskQuestionJson data = getData().get(position);

        holder.setText(R.id.tv_title, data.getAskTitle())
                .setText(R.id.tv_user_name, data.getUserName())
                .setText(R.id.tv_notice_time, data.getAskTime());

        final ImageView userHead = holder.getView(R.id.riv_user_head);
        ImageLoader.getInstance().loadCircleHead(activity, HttpStringUtil.getImageRealUrl(data.getUserHeadUrl()), userHead, 0, 0);
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.startUserInfoActivity(activity, data.getAppuserId());
            }
        });

        //用WebView实现配图文字混排
        final WebView webView = holder.getView(R.id.wv_content);
        setupWebView(webView);

        // The height starts at 0, so the first bind sets no minimum height.
        if (webContentHeight > 0) {
            webView.setMinimumHeight(webContentHeight);
        }

        String queDes = data.getQueDes();
        //没有配图时，将换行替换为<br/>并转换字符
        if (data.getIsShowImg() == 0) {
            if (!TextUtils.isEmpty(queDes)) {
                // Trimming and the ToDBC pass happen only when a newline is present; for example
                // "a\nb" is loaded as "a<br/>b", while "a b" is loaded unchanged.
                if (queDes.contains("\n")) {
                    queDes = queDes.trim().replace("\n", "<br/>");
                    queDes = SMTextUtils.ToDBC(queDes);
                }
            }
        }

        //当与上次的数据相同时，不重新setData
        final Object tag = webView.getTag();
        // The tag is only ever set to an ask time or null, so the cast holds; a null tag always
        // falls through to a reload.
        if (tag != null && TextUtils.equals((String) tag, data.getAskTime())) {
            return;
        } else {
            webView.setTag(data.getAskTime());
        }

        // With a null base URL the text is loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, queDes, "text/html", "utf-8", null);
        // The posted task runs on the UI thread after this bind returns, then records the height
        // for later binds and hides the loading label.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webContentHeight = webView.getContentHeight();
                holder.getView(R.id.web_loading_tv).setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    protected int getItemLayoutIds(int itemType) {
        return R.layout.item_commen_web;
    }

    private void setupWebView(WebView webView) {
        CommentUISetUtil.setupWebView(activity, webView, null);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder1) {
        SparseArrayViewHolder holder = (SparseArrayViewHolder) holder1;
        WebView webView = holder.getView(R.id.wv_content);
        // The height is saved before loading stops so the next bind can reserve it, and the tag is
        // cleared so a reused holder always reloads.
        webContentHeight = webView.getContentHeight();
        webView.stopLoading();
        webView.setTag(null);
        super.onViewRecycled(holder1);
    }
}
