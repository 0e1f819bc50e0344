/*
 * Gives BaseListFragment a ready layout with one RecyclerView inside a pull-to-refresh frame.
 * initViewsAndEvents finds both views, hooks the frame up through setPtrFrameLayout (passing the
 * AppBarLayout when one was set beforehand) and marks the list as ready. onFirstUserVisible starts
 * the first load only if that marking happened.
 */
package com.galbedex.base.views.base;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.R;
import com.galbedex.base.presenter.BaseListPresenter;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 只有一个可下拉刷新的列表的 Fragment（布局 fragment_base_list：refresh_layout 里的 recycler_view）。
 * 第一次可见时调用 {@link #loadDataFromCacheAndNet()}。
 * 页面在 AppBarLayout 下面时，在 super.initViewsAndEvents 之前 setAppBarLayout，AppBarLayout 完全展开时才能下拉刷新。
 *
 * @param <P> 页面的 presenter
 */
public abstract class SimpleListFragment<P extends BaseListPresenter> extends BaseListFragment<P> {

    private RecyclerView listRv;
    private AppBarLayout appBarLayout;
    /**
     * Set only at the end of initViewsAndEvents. It stays false when a subclass skips the super
     * call, which keeps onFirstUserVisible from touching a list that was never found.
     */
    private boolean listInited;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_base_list;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return listRv;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    /**
     * 先读缓存再请求网络（第一次可见时调用），默认什么都不做
     */
    protected void loadDataFromCacheAndNet() {
    }

    @Override
    protected void initViewsAndEvents(View view) {
        listRv = (RecyclerView) view.findViewById(R.id.recycler_view);
        PtrFrameLayout refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        // The AppBarLayout is read here, once, so setting it after this point has no effect on
        // refreshing.
        if (appBarLayout != null) {
            setPtrFrameLayout(refreshLayout, appBarLayout, 0);
        } else {
            setPtrFrameLayout(refreshLayout);
        }
        listInited = true;
    }

    /**
     * 子类的 initViewsAndEvents 没有调用 super（例如参数不对直接关闭页面）时不加载
     */
    @Override
    protected void onFirstUserVisible() {
        if (listInited) {
            // 页面自己加载第一页（先缓存后网络）：它结束之前滑到底部不加载下一页
            getLoadMoreScrollListener().setLoadingData(true);
            loadDataFromCacheAndNet();
        }
    }
}
