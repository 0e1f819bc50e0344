/*
 * Minimal list screen: a layout holding a pull-to-refresh frame around a RecyclerView, wired into
 * BaseListActivity with nothing else added.
 */
package com.galbedex.base.views.base;

import android.support.v7.widget.RecyclerView;

import com.galbedex.base.R;
import com.galbedex.base.presenter.BaseListPresenter;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 只有标题栏和一个可下拉刷新的列表的界面（布局 simple_base_list_activity：refresh_layout 里的 recycler_view）。
 * initViewsAndEvents 找到列表、设置下拉刷新后调用 {@link #loadDataFromCacheAndNet()}，
 * 子类在其中先读缓存再请求网络（或直接 refreshData）。
 *
 * @param <P> 页面的 presenter
 */
public abstract class SimpleBaseListActivity<P extends BaseListPresenter> extends BaseListActivity<P> {

    protected RecyclerView listRv;
    protected PtrFrameLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.simple_base_list_activity;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        // Null until initViewsAndEvents has looked up the view.
        return listRv;
    }

    /**
     * 先读缓存再请求网络（initViewsAndEvents 之后调用），默认什么都不做，子类自己调用 refreshData 或覆写
     */
    protected void loadDataFromCacheAndNet() {
    }

    @Override
    protected void initViewsAndEvents() {
        listRv = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is attached before loadDataFromCacheAndNet, so a subclass that loads or
        // refreshes there already has its refresh layout in place.
        setPtrFrameLayout(refreshLayout);
        loadDataFromCacheAndNet();
    }
}
