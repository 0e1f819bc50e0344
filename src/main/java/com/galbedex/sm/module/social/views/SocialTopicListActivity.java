/*
 * Lists every topic with its post count, then either returns the tapped title to the caller or
 * opens that topic's posts. The "select" extra sets the mode once in initViewsAndEvents.
 * onTopicClick then either sets result RESULT_TOPIC_SELECTED with a "title" extra and finishes, or
 * starts SocialTopicDetailActivity with the title as "data". loadData fetches the whole list in
 * one request that carries no page number.
 */
package com.galbedex.sm.module.social.views;

import android.content.Intent;
import android.view.View;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.db.entity.SmSocialTopicItemJson;
import com.galbedex.sm.module.social.R;

import java.util.List;

/**
 * 话题列表。带 select=true 打开时（发动态选话题）点一个话题以结果码 10010 带 title 返回，
 * 否则打开该话题的动态列表。
 */
public class SocialTopicListActivity extends SimpleBaseListActivity {

    /**
     * This is a custom result code, not RESULT_OK, so a caller in select mode must compare the
     * result against this value.
     */
    public static final int RESULT_TOPIC_SELECTED = 10010;

    private boolean selectMode;

    /**
     * Each row reads, for example, #旅行#  12条动态, and its click listener keeps that row's own topic.
     */
    private final BaseRVAdapter<SmSocialTopicItemJson> adapter = new BaseRVAdapter<SmSocialTopicItemJson>() {
        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, int dataPosition, int viewType) {
            final SmSocialTopicItemJson topic = getData().get(dataPosition);
            holder.setText(R.id.social_huati_item_text, "#" + topic.getTitle() + "#  " + topic.getCount() + "条动态");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopicClick(topic.getTitle());
                }
            });
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.fragment_social_huati_layout_item;
        }
    };

    private final SimpleOnCreateListAdapterListener listener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            return adapter;
        }
    };

    @Override
    protected void initViewsAndEvents() {
        // When the extra is absent, the screen browses topics instead of selecting one.
        selectMode = getIntent().getBooleanExtra("select", false);
        setToolBarTitle(selectMode ? "选择话题" : "话题");
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setEmptyMessage("还没有话题", null);
        }
        super.initViewsAndEvents();
        refreshData();
    }

    private void onTopicClick(String title) {
        if (selectMode) {
            Intent data = new Intent();
            data.putExtra("title", title);
            setResult(RESULT_TOPIC_SELECTED, data);
            finish();
        } else {
            Intent intent = new Intent(this, SocialTopicDetailActivity.class);
            // "data" is the key SocialTopicDetailActivity reads, and an empty title closes that
            // screen.
            intent.putExtra("data", title);
            startActivity(intent);
        }
    }

    /**
     * 话题列表只有一页：以后的页没有新的话题。
     */
    @Override
    protected void loadData(final int page) {
        HttpManager.getGetModeImpl().getDynamicsWordList(new ResultListUICallback<List<SmSocialTopicItemJson>>(this) {
            @Override
            public void onNext(List<SmSocialTopicItemJson> topics) {
                super.onNext(topics);
                // Later pages leave the adapter as it is, but onLoadDataCompleted(true) is still
                // called for every answer.
                if (page == getDefaultPageOne()) {
                    initRecyclerViewOrListView(listener);
                    adapter.clearData();
                    adapter.addDataList(topics);
                }
                onLoadDataCompleted(true);
            }
        }.unShowDefaultMessage());
    }
}
