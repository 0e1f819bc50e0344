/*
 * Shows one ranking list whose type comes from the launching intent's "type" extra, which also
 * becomes the toolbar title. Loading is handed to the presenter only for the first page, and the
 * presenter answers through onGetMastData. That method builds the list adapter lazily on the first
 * non-empty result, replaces rows on page one and shows a retry state when nothing comes back.
 * Tapping a row opens the row's web page when it has a URL, otherwise the user's profile.
 */
package com.galbedex.sm.ui.views.home;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.MasterRankPresenter;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.ui.adapter.RankAdapter;
import com.galbedex.sm.ui.contract.MasterRankView;

import java.util.List;

@Presenter(MasterRankPresenter.class)
public class MasterRankingActivity extends BaseListActivity<MasterRankPresenter> implements MasterRankView {

    String type;
    private RecyclerView rvRankingList;
    private RankAdapter mAdapter;
    private AppBarLayout appBarLayout;

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    @Override
    protected void initViewsAndEvents() {
        MasterRankingActivity mma = new MasterRankingActivity();
        mma.setAppBarLayout(appBarLayout);
        // Read before refreshData so that the presenter request carries the ranking type.
        type = getIntent().getStringExtra("type");
        setToolBarTitle(type);
        refreshData();
        rvRankingList = findViewById(R.id.activity_master_ranking_list);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvRankingList;
    }

    @Override
    protected void loadData(int nowPage) {
        // Only page one is fetched; any later page reports completion at once with true, so the
        // list never grows past the first batch.
        if (nowPage == getDefaultPageOne()) {
            getPresenter().loadMasterRanking(type);
        } else {
            onLoadDataCompleted(true);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_master_ranking;
    }

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {

        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new RankAdapter(MasterRankingActivity.this);
            mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder itemHolder, int position) {
                    TotalRank masterRank = mAdapter.getData().get(position);
                    // A row with a non-empty URL opens that page together with the user id; an
                    // empty or null URL falls back to the user profile.
                    if (!TextUtils.isEmpty(masterRank.getUrl())) {
                        ActivityRouter.startMasterWebActivity(MasterRankingActivity.this, masterRank.getUrl(),
                                masterRank.getAppuserId());
                    } else {
                        ActivityRouter.startUserInfoActivity(MasterRankingActivity.this, masterRank.getAppuserId());
                    }
                }
            });
            return mAdapter;
        }

    };

    @Override
    public void onGetMastData(List<TotalRank> masters) {
        // An empty result shows the failed view with a reload label instead of touching the list.
        if (masters.size() == 0) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().showFailed("重新加载");
            }
        } else {
            // The adapter, and with it the row click handling, is created only once, on the first
            // non-empty result.
            if (mAdapter == null) {
                initRecyclerViewOrListView(adapterListener);
            }
            // On page one the old rows are cleared, so a refresh replaces them rather than
            // appending.
            if (getNowPage() == getDefaultPageOne()) {
                mAdapter.clearData();
            }
            mAdapter.addDataList(masters);
        }
    }

    @Override
    public void onLoadDataCompleted(boolean dataReady) {
        super.onLoadDataCompleted(dataReady);
        // Footer state 105 is sent only when the list already holds rows.
        if (mAdapter != null && !mAdapter.getData().isEmpty()) {
            mAdapter.notifyFooterStateChanged(105);
        }
    }
}
