/*
 * A paged list on SimpleBaseListActivity. Loading on start goes straight to refreshData, and
 * loadData fetches the page it is given of the main free-test list for the current user. A first
 * page clears the adapter and binds the list again with onCreateAdapter; any other page only
 * appends its tests. A tapped test is opened through the free-test tab's adapter, so both lists
 * open tests the same way.
 */
package com.galbedex.sm.module.quesnews.test;

import android.view.View;
import android.widget.ImageView;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.MainTestViewJson;
import com.galbedex.sm.db.entity.SmTestType;
import com.galbedex.sm.module.quesnews.ques.R;

/**
 * More free tests, page by page (the main free-test list); a test opens as on the free-test tab.
 */
public class CommentTestMoreActivity extends SimpleBaseListActivity<BaseListPresenter> {

    /**
     * Created lazily by onCreateAdapter and then reused, so binding the list again on a first page
     * keeps the same adapter object.
     */
    private FreeTestListAdapter adapter;

    private final SimpleOnCreateListAdapterListener onCreateAdapter = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            // Lazy creation makes repeated initRecyclerViewOrListView calls get one adapter
            // instead of a new, empty one each time.
            if (adapter == null) {
                adapter = new FreeTestListAdapter();
            }
            return adapter;
        }
    };

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        setToolBarTitle("更多测试");
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        refreshData();
    }

    @Override
    protected void loadData(final int page) {
        // A user who is not logged in loads as uid 0.
        long uid = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        HttpManager.getGetModeImpl().getMainFreeTestList(page, uid, new ResultUICallback<MainTestViewJson>(this) {
            @Override
            public void onNext(MainTestViewJson json) {
                super.onNext(json);
                // A first page replaces the list: old rows are cleared and the view is bound
                // again. Other pages append.
                if (page == getDefaultPageOne()) {
                    if (adapter != null) {
                        adapter.clearData();
                    }
                    // This is where the adapter is first created, so appending later pages depends
                    // on a first page having loaded.
                    initRecyclerViewOrListView(onCreateAdapter);
                }
                adapter.addDataList(json.getSmTestTypes());
            }
        });
    }

    private class FreeTestListAdapter extends BaseRVAdapter<SmTestType> {
        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.activity_main_relax_tools_item;
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, int position, int viewType) {
            // Captured as final so the click opens the test bound at this position.
            final SmTestType type = getData().get(position);
            holder.setText(R.id.relax_item_tv, type.getSelfTestingName());
            ImageLoader.getInstance().load(CommentTestMoreActivity.this, HttpStringUtil.getImageRealUrl(type.getImgUrl()),
                    (ImageView) holder.getView(R.id.relax_item_iv));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening is left to the free-test tab's adapter, so a test opens the same way
                    // from both lists.
                    MainFreeTestFragment.FreeTestAdapter.startActivity(CommentTestMoreActivity.this, type);
                }
            });
        }
    }
}
