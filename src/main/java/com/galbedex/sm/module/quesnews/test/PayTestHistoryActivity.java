/*
 * Lists the logged-in user's paid-test records a page at a time through the list base class.
 * loadDataFromCacheAndNet starts a refresh, and the base class then calls loadData with page
 * numbers. Every answer goes into one adapter, which the listener creates the first time it is
 * asked. A first-page answer clears that adapter and sets the list up again before adding rows; a
 * later page only appends.
 */
package com.galbedex.sm.module.quesnews.test;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.sm.db.entity.SmPayTestUserValue;
import com.galbedex.sm.module.quesnews.adapter.PayTestHistoryAdapter;

import java.util.List;

/**
 * The user's paid-test records, page by page; a record opens its result (PayTestHistoryAdapter).
 */
public class PayTestHistoryActivity extends SimpleBaseListActivity<BaseListPresenter> {

    private PayTestHistoryAdapter adapter;

    /**
     * Hands the base class the one adapter, creating it on the first request, so each later
     * first-page reset reuses the same object.
     */
    private final SimpleOnCreateListAdapterListener onCreateAdapter = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            if (adapter == null) {
                adapter = new PayTestHistoryAdapter(PayTestHistoryActivity.this);
            }
            return adapter;
        }
    };

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        setToolBarTitle("测算记录");
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        refreshData();
    }

    @Override
    protected void loadData(final int page) {
        // With no login user the history is requested for uid 0.
        long uid = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        HttpManager.getGetModeImpl().getPayTestHistory(uid, page, new ResultListUICallback<List<SmPayTestUserValue>>(this) {
            @Override
            public void onNext(List<SmPayTestUserValue> list) {
                super.onNext(list);
                // Only the first page resets the list; page 2's rows are appended after page 1's.
                if (page == getDefaultPageOne()) {
                    if (adapter != null) {
                        adapter.clearData();
                    }
                    initRecyclerViewOrListView(onCreateAdapter);
                }
                adapter.addDataList(list);
            }
        });
    }
}
