/*
 * Lists appraisal entries page by page, with the loading handed to GoodPraisePresenter, which is
 * bound through the @Presenter annotation. loadData asks the presenter for a page, and results
 * come back through onGetMoreGoodData from GoodAppraiseView. The CommentAdapter is created on the
 * first non-empty result. It is cleared when the current page is the default first page and
 * appended to otherwise.
 */
package com.galbedex.sm.ui.views.home;

import android.support.v7.widget.RecyclerView;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.GoodPraisePresenter;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.ui.adapter.CommentAdapter;
import com.galbedex.sm.ui.contract.GoodAppraiseView;

import java.util.List;

/**
 * 好评列表页
 */
@Presenter(GoodPraisePresenter.class)
public class UserInfoListActivity extends BaseListActivity<GoodPraisePresenter> implements GoodAppraiseView {

    private RecyclerView rvUserInfo;
    private List<UserAppraiseJson> mData;
    private CommentAdapter mInfoAdapter;

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("晒单列表");
        rvUserInfo = (RecyclerView) findViewById(R.id.activity_user_info_rv);

        // Starts loading once the toolbar title and list view are set up.
        refreshData();

    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvUserInfo;
    }

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mInfoAdapter = new CommentAdapter(UserInfoListActivity.this);
            return mInfoAdapter;
        }
    };

    @Override
    protected void loadData(int currentPage) {
        // Results arrive asynchronously in onGetMoreGoodData, not as a return value.
        getPresenter().loadGoodPraise(currentPage);
    }

    @Override
    public void onGetMoreGoodData(List<UserAppraiseJson> list) {
        // list must be non-null, since its size is read at once; an empty list shows the failure
        // view with a reload message.
        mData = list;
        if (mData.size() == 0) {
            if (getLoadingViewManager() != null)
                getLoadingViewManager().showFailed("重新加载");
        } else {
            if (mInfoAdapter == null) {
                initRecyclerViewOrListView(adapterListener);
            }

            // Uses the base class's current page rather than a page argument, so a first-page
            // result replaces the old rows.
            int page = getNowPage();
            if (page == getDefaultPageOne()) {
                mInfoAdapter.clearData();
            }

            mInfoAdapter.addDataList(mData);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info_list;
    }

}
