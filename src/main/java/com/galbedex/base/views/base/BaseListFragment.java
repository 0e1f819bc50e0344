/*
 * Fragment counterpart of BaseListActivity that holds no list logic itself: each paging, refresh,
 * adapter and failure call is forwarded to one BaseListActivity.ListHelper. The helper reaches
 * back into the fragment through a Host callback for its context, RecyclerView, loading view and
 * page requests, so subclasses only supply getRecyclerView and loadData(page). Presenter callbacks
 * from IBaseListView land here and go on to the helper: completion to onCompleted, the three
 * failure paths to onFailed, outgoing requests into requestsOut, and cache hits to onCacheLoaded.
 */
package com.galbedex.base.views.base;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.widget.loading.ILoadingView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.ConnectException;

/**
 * 列表 Fragment 的基类，与 {@link BaseListActivity} 相同：分页加载（滑到底部加载下一页）、下拉刷新、
 * 加载中/空/失败页面。页码从 {@link #getStartingPageNum()}（默认 0）开始。
 *
 * @param <P> 页面的 presenter
 */
public abstract class BaseListFragment<P extends BaseListPresenter> extends BaseFragment<P> implements IBaseListView {

    /**
     * Each Host method calls the fragment's getter on every call rather than capturing a value, so
     * the helper sees the current context, list and loading view even though this field is built
     * during construction, before any view exists.
     */
    private final BaseListActivity.ListHelper listHelper = new BaseListActivity.ListHelper(new BaseListActivity.ListHelper.Host() {
        @Override
        public Context context() {
            return getContext();
        }

        @Override
        public RecyclerView recyclerView() {
            return getRecyclerView();
        }

        @Override
        public ILoadingView loadingView() {
            return getLoadingViewManager();
        }

        @Override
        public void loadData(int page) {
            BaseListFragment.this.loadData(page);
        }
    });

    /**
     * 列表控件
     */
    public abstract RecyclerView getRecyclerView();

    /**
     * 请求第 page 页的数据
     */
    protected abstract void loadData(int page);

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // Runs the helper's loading-view setup before super.onViewCreated, so it is done before
        // the base class's own view-created work.
        listHelper.initLoadingView();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 创建 adapter 并设置给列表（见 BaseListActivity）
     */
    public void initRecyclerViewOrListView(OnCreateListAdapterListener listener) {
        listHelper.initRecyclerView(listener);
    }

    /**
     * 当前列表的 adapter，还没有创建时为 null
     */
    public IBaseAdapterImpl getAdapter() {
        return listHelper.adapter;
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        // Plain pull-to-refresh: no AppBarLayout to wait for, background colour 0 and a null last
        // argument.
        listHelper.setPtrFrameLayout(ptrFrameLayout, null, 0, null);
    }

    /**
     * 下拉刷新，appBarLayout 完全展开时才能下拉，bgColor 是下拉区域的背景
     */
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, AppBarLayout appBarLayout, int bgColor) {
        listHelper.setPtrFrameLayout(ptrFrameLayout, appBarLayout, bgColor, null);
    }

    /**
     * 下拉刷新是否可用
     */
    public void setPtrFrameLayoutEnable(boolean enable) {
        listHelper.setPtrFrameLayoutEnable(enable);
    }

    /**
     * 重新加载第一页，列表为空时显示加载中
     */
    public void refreshData() {
        listHelper.refresh(true);
    }

    public int getNowPage() {
        return listHelper.nowPage;
    }

    public void setNowPage(int nowPage) {
        listHelper.nowPage = nowPage;
    }

    /**
     * 第一页的页码
     */
    public int getStartingPageNum() {
        return listHelper.defaultPage;
    }

    public void setStartingPageNum(int startingPageNum) {
        // Both fields move together so the current page restarts at the new first page; after
        // setStartingPageNum(1), getNowPage returns 1 until the helper advances it.
        listHelper.defaultPage = startingPageNum;
        listHelper.nowPage = startingPageNum;
    }

    /**
     * 列表的滑动监听（滑到底部加载下一页）
     */
    public BaseListActivity.OnLoadMoreScrollListener getLoadMoreScrollListener() {
        return listHelper.scrollListener;
    }

    @Override
    public void onLoadDataCompleted(boolean isCompleted) {
        listHelper.onCompleted();
    }

    @Override
    public void onGetDataListFailed(Throwable e) {
        listHelper.onFailed(e);
    }

    @Override
    public void onListRequestOut(SimpleSubscriber<?> request) {
        listHelper.requestsOut.add(request);
    }

    @Override
    public void onLoadDataFailed(Throwable e) {
        listHelper.onFailed(e);
    }

    @Override
    public void showNoNetWork() {
        // No network is reported through the same failure path as a real error, using a new
        // ConnectException.
        listHelper.onFailed(new ConnectException());
    }

    @Override
    public boolean onLoadCacheSuccess() {
        return listHelper.onCacheLoaded();
    }
}
