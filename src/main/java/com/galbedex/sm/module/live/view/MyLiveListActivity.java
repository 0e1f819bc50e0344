package com.galbedex.sm.module.live.view;

import android.support.v7.widget.RecyclerView;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.module.live.LiveAppointmentManager;
import com.galbedex.sm.module.live.adapter.RecommendedLiveItemAdapter;
import com.galbedex.sm.module.live.presenter.MyLiveListPresenter;
import com.galbedex.sm.module.live.view2.IMyLiveListView;

import java.util.List;

/**
 * 我的直播: the live rooms a user has started or booked (route ACTIVITY_LIVE_MY_APPOINTMENT, user_id).
 */
@Presenter(MyLiveListPresenter.class)
public class MyLiveListActivity extends SimpleBaseListActivity<MyLiveListPresenter> implements IMyLiveListView {

    private RecommendedLiveItemAdapter liveAdapter;
    private long userId;

    private SimpleOnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recycleViewAdapter, List<BaseVLayoutAdapter> adapters) {
            if (liveAdapter == null) {
                liveAdapter = new RecommendedLiveItemAdapter(MyLiveListActivity.this);
            }
            liveAdapter.clearData();
            adapters.add(liveAdapter);
        }
    };

    @Override
    protected void initViewsAndEvents() {
        userId = StringUtil.longValueOf(getIntent().getStringExtra("user_id"), 0L);
        if (userId == 0L) {
            userId = getIntent().getLongExtra("user_id", 0L);
        }
        if (userId == 0L && getLoginUser() != null) {
            userId = getLoginUser().getUserId();
        }
        boolean isMe = getLoginUser() != null && getLoginUser().getUserId() == userId;
        setToolBarTitle(isMe ? "我的直播" : "TA的直播");
        super.initViewsAndEvents();
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        getPresenter().loadMyLiveDataFromNet(userId, getDefaultPageOne());
    }

    @Override
    protected void loadData(int page) {
        getPresenter().loadMyLiveDataFromNet(userId, page);
    }

    @Override
    public void showMyLives(int page, List<Smliveroomjson> lives) {
        if (liveAdapter == null) {
            initRecyclerViewOrListView(adapterListener);
        }
        if (page == getDefaultPageOne()) {
            liveAdapter.clearData();
        }
        liveAdapter.addDataList(lives);
    }

    @Override
    public void onDeleteResult(ReturnJson json) {
        SmToast.showToast(this, "已删除");
        loadDataFromCacheAndNet();
    }

    @Override
    protected void onDestroy() {
        if (liveAdapter != null) {
            for (RecyclerView.ViewHolder viewHolder : liveAdapter.getObservers().keySet()) {
                LiveAppointmentManager.stopCountdown(liveAdapter.getObservers().get(viewHolder));
            }
            liveAdapter.getObservers().clear();
        }
        super.onDestroy();
    }
}
