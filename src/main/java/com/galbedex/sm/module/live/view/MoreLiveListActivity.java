/*
 * Shows a paged list of live rooms for one list type, read from the launching intent. The type
 * chooses both the toolbar title and the presenter request. The item adapter is created lazily
 * through adapterListener when the first page arrives: page one replaces the list and later pages
 * append to it. On destroy, every countdown held in the adapter's observer map is stopped before
 * the map is cleared.
 */
package com.galbedex.sm.module.live.view;

import android.support.v7.widget.RecyclerView;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.module.live.LiveAppointmentManager;
import com.galbedex.sm.module.live.adapter.RecommendedLiveItemAdapter;
import com.galbedex.sm.module.live.presenter.MoreLiveListPresenter;
import com.galbedex.sm.module.live.impl.LiveRoomListView;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * 描述：更多直播列表
 */
@Presenter(MoreLiveListPresenter.class)
public class MoreLiveListActivity extends SimpleBaseListActivity<MoreLiveListPresenter> implements LiveRoomListView {

    /**
     * Stays null until showLiveRooms first builds the list.
     */
    private RecommendedLiveItemAdapter liveAdapter;
    /**
     * 0 selects the recommended list and its title; any other value selects the other list.
     */
    private int type;

    /**
     * The adapter is reused if it exists and is cleared on each bind, so rebinding never shows
     * stale rows.
     */
    private SimpleOnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recycleViewAdapter, List<BaseVLayoutAdapter> adapters) {
            if (liveAdapter == null) {
                liveAdapter = new RecommendedLiveItemAdapter(MoreLiveListActivity.this);

            }
            liveAdapter.clearData();
            adapters.add(liveAdapter);
        }
    };

    @Override
    protected void initViewsAndEvents() {
        // Example: an int extra of 1 gives type 1. If there is no int extra, the default -1
        // triggers parsing a string extra "type", with 0 passed as the fallback.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            type = StringUtil.integerValueOf(getIntent().getStringExtra("type"), 0);
        }
        String title = type == 0 ? "推荐直播" : "大师精品直播";
        setToolBarTitle(title);
        // The title is set before the base setup runs.
        super.initViewsAndEvents();
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        // The first load always requests the default first page through getLiveData, while later
        // page loads use loadCache.
        getPresenter().getLiveData(type, getDefaultPageOne());
    }

    @Override
    protected void loadData(int page) {
        getPresenter().loadCache(type, page);
    }

    @Override
    public void showLiveRooms(int page, @NotNull List<Smliveroomjson> data) {
        // This relies on initRecyclerViewOrListView invoking adapterListener, so that liveAdapter
        // is set before it is used below.
        if (liveAdapter == null) {
            initRecyclerViewOrListView(adapterListener);
        }
        // Example: page one clears the list and then adds its rows, while page two only appends.
        if (page == getDefaultPageOne()) {
            liveAdapter.clearData();
        }
        liveAdapter.addDataList(data);
    }

    @Override
    protected void onDestroy() {
        if (liveAdapter != null) {
            // Each ViewHolder's observer is looked up in the map and passed to stopCountdown. This
            // happens before super.onDestroy.
            for (RecyclerView.ViewHolder viewHolder : liveAdapter.getObservers().keySet()) {
                LiveAppointmentManager.stopCountdown(liveAdapter.getObservers().get(viewHolder));
            }
            liveAdapter.getObservers().clear();
        }

        super.onDestroy();
    }
}
