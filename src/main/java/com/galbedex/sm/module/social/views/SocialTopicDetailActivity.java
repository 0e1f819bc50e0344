/*
 * Pages through the posts under one topic, whose title arrives as the "data" string extra; without
 * a title the screen closes. initViewsAndEvents sets the title bar and a 参与 button, which opens
 * SocialAddActivity with the topic as "tag", or the login screen when no user is logged in. It
 * builds the item adapter before the base setup and starts the first load. Each loadData answer
 * rebuilds the layout on page one and then appends that page's posts.
 */
package com.galbedex.sm.module.social.views;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.sm.db.entity.SmSocialTopicJson;
import com.galbedex.sm.module.social.views.adapter.SocialItemAdapter;

import java.util.List;

/**
 * 一个话题下的动态。话题标题由 "data" 传入（Router 的 ?data= 或 Intent 的字符串）。
 */
public class SocialTopicDetailActivity extends SimpleBaseListActivity {

    private String topicTitle;
    private SocialItemAdapter itemAdapter;

    /**
     * Registers the one item adapter both as a sub-adapter and as the main data adapter of the
     * vlayout list.
     */
    private final SimpleOnCreateListAdapterListener listener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter vLayoutAdapter, List<BaseVLayoutAdapter> subAdapters) {
            subAdapters.add(itemAdapter);
            vLayoutAdapter.setMainDataAdapter(itemAdapter);
        }
    };

    @Override
    protected void initViewsAndEvents() {
        topicTitle = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(topicTitle)) {
            finish();
            return;
        }
        // For example, the title 旅行 shows as #旅行#.
        setToolBarTitle("#" + topicTitle + "#");
        setToolBarRight("参与", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLoginUser() == null) {
                    ActivityRouter.goToLoginActivity(SocialTopicDetailActivity.this);
                    return;
                }
                Intent intent = new Intent(SocialTopicDetailActivity.this, SocialAddActivity.class);
                intent.putExtra("tag", topicTitle);
                startActivity(intent);
            }
        });
        // Sets the text shown when the topic has no posts; it is skipped when the base class has
        // no loading view manager.
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setEmptyMessage("这个话题还没有动态", null);
        }
        // Created before super.initViewsAndEvents and refreshData, so it exists before any load
        // answer reaches the listener.
        itemAdapter = new SocialItemAdapter(this, getLoginUser());
        super.initViewsAndEvents();
        refreshData();
    }

    @Override
    protected void loadData(final int page) {
        HttpManager.getGetModeImpl().getDynamicsWordDetail(topicTitle, page, new ResultUICallback<SmSocialTopicJson>(this) {
            @Override
            public void onNext(SmSocialTopicJson topic) {
                super.onNext(topic);
                // Page one sets the list up and clears old posts before adding; a page whose list
                // is null adds nothing.
                if (page == getDefaultPageOne()) {
                    initRecyclerViewOrListView(listener);
                    itemAdapter.clearData();
                }
                if (topic.getList() != null) {
                    itemAdapter.addDataList(topic.getList());
                }
            }
        }.unShowDefaultMessage());
    }
}
