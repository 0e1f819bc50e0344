/*
 * One ranking list page inside the ranking tabs, driven by a ranking type taken from its
 * arguments. It runs in lazy mode: the first load starts only when the page first becomes visible,
 * while pull-to-refresh goes through loadData and fetchRankings. Results arrive in
 * onGetDataResult, which builds the adapter on the first non-empty list and replaces rows on page
 * one. Row taps are logged per ranking type and open either the row's web page or the user
 * profile. onRefresh lets the parent tab host scroll the list to the top and trigger a pull
 * refresh.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.net.analyze.SmClickAgent;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.TotalRankPresenter;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener;
import com.galbedex.sm.ui.adapter.RankAdapter;
import com.galbedex.sm.ui.contract.RankListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * @desc：排行榜主页
 */
@Presenter(TotalRankPresenter.class)
public class RankingMainOrWeeklyListFragment extends BaseListFragment<TotalRankPresenter> implements Handler.Callback
        , FragmentRefreshListener, RankListView {

    public static final String RANKING_TYPE_EXTRAN_NAME = "ranking_type";
    /**
     * Passed to setPtrFrameLayout for every ranking type, not just type 0.
     */
    public static final int RANKING_TYPE_OF_MAIN_LIST = 0;//排行榜首页
    private Activity activity;
    private RecyclerView rvRankingList;
    private RankAdapter mAdapter;
    private int rankingType;
    private PtrFrameLayout srlRanking;
    private AppBarLayout appBarLayout;


    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    /**
     * Ranking type and user go into the arguments bundle, while the app bar is set directly on the
     * instance rather than in the bundle.
     */
    public static RankingMainOrWeeklyListFragment newInstance(int rankingType, UserSystem loginUser, AppBarLayout appBarLayout) {
        RankingMainOrWeeklyListFragment fragment = new RankingMainOrWeeklyListFragment();
        Bundle args = new Bundle();
        args.putInt(RANKING_TYPE_EXTRAN_NAME, rankingType);
        args.putSerializable("mUser", loginUser);
        fragment.setArguments(args);
        fragment.setAppBarLayout(appBarLayout);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the adapter and for starting activities from row taps.
        this.activity = activity;
    }

    @Override
    public void beforeSetContentView() {
        // Set before the content view so that the base class defers loading until
        // onFirstUserVisible.
        setIsLazyFragmentMode(true);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_ranking_main_or_weekly_list;
    }


    @Override
    protected void initViewsAndEvents(View root) {
        // A missing argument defaults to type 0.
        rankingType = getArguments().getInt(RANKING_TYPE_EXTRAN_NAME, 0);
        srlRanking = root.findViewById(R.id.srl_ranking);
        rvRankingList = root.findViewById(R.id.rv_ranking_list);
        setPtrFrameLayout(srlRanking, appBarLayout, RANKING_TYPE_OF_MAIN_LIST);
    }

    @Override
    protected void onFirstUserVisible() {
        getPresenter().loadRankings(rankingType);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return rvRankingList;
    }

    @Override
    protected void loadData(int nowPage) {
        // Only the starting page triggers a fetch; later pages complete at once with true, so
        // there is no paging beyond the first batch.
        if (nowPage == getStartingPageNum()) {
            getPresenter().fetchRankings(rankingType);
        } else {
            onLoadDataCompleted(true);
        }
    }

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new RankAdapter(activity);
            mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder itemHolder, int position) {
                    // The event id includes the type, e.g. type 2 logs main_rank_item_2.
                    SmClickAgent.onEvent(getContext(), "main_rank_item_" + rankingType);
                    TotalRank totalRank = mAdapter.getData().get(position);
                    if (!TextUtils.isEmpty(totalRank.getUrl())) {
                        ActivityRouter.startMasterWebActivity(activity, totalRank.getUrl(),
                                totalRank.getAppuserId());
                    } else {
                        ActivityRouter.startUserInfoActivity(activity, totalRank.getAppuserId());
                    }
                }
            });
            return mAdapter;
        }
    };

    @Override
    public void onGetDataResult(List<TotalRank> dataList) {
        // An empty list shows the failed view with a reload label and leaves any existing rows as
        // they are.
        if (dataList.size() == 0) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().showFailed("重新加载");
            }
        } else {
            if (mAdapter == null) {
                initRecyclerViewOrListView(adapterListener);
            }
            // Page one replaces the earlier rows instead of appending to them.
            if (getNowPage() == getStartingPageNum()) {
                mAdapter.clearData();
            }
            mAdapter.addDataList(dataList);
        }
    }

    @Override
    public void onLoadDataCompleted(boolean dataReady) {
        super.onLoadDataCompleted(dataReady);
        // Footer state 105 goes out only once rows exist.
        if (mAdapter != null && !mAdapter.getData().isEmpty()) {
            mAdapter.notifyFooterStateChanged(105);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message is reported as handled, with no work done.
        return true;
    }

    @Override
    public void onRefresh() {
        // Jumps back to the first row, then starts the pull-to-refresh programmatically.
        rvRankingList.scrollToPosition(0);
        srlRanking.autoRefresh();
    }

    @Override
    public void onCurrentItemChanged(int itemSinceVisible) {

    }
}
