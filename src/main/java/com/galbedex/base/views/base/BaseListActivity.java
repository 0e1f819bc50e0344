/*
 * Builds paged list screens on an activity by handing the list work to a nested helper: the
 * activity forwards its setters and its view callbacks to it and supplies the RecyclerView,
 * loading overlay and page loader through a Host. refresh asks for the first page, and the scroll
 * listener, a layout-change check or a footer tap asks for the next one when the last rows show.
 * On each answer, onLoadDataCompleted and onGetDataListFailed compare item counts taken before and
 * after to decide whether the list ended, whether a page must be retried, or whether an empty,
 * no-network or failed screen appears. Requests reported through onListRequestOut hold back the
 * next page until none is still out.
 */
package com.galbedex.base.views.base;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.loading.ILoadingView;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 列表界面的基类：RecyclerView 分页加载（滑到底部加载下一页），下拉刷新，以及加载中/空/失败页面。
 * <p>
 * 子类提供 {@link #getRecyclerView()} 和 {@link #loadData(int)}（按页码请求数据，结果交给 adapter），
 * 用 {@link #initRecyclerViewOrListView(OnCreateListAdapterListener)} 创建 adapter，
 * 请求结束时由回调（ResultListUICallback 等）调用 {@link #onLoadDataCompleted(boolean)}，
 * 失败时调用 {@link #onGetDataListFailed(Throwable)}。页码从 {@link #getDefaultPageOne()}（默认 0）开始。
 *
 * @param <P> 页面的 presenter
 */
public abstract class BaseListActivity<P extends BaseListPresenter> extends BaseActivity<P> implements IBaseListView {

    /**
     * The Host fetches the RecyclerView and loading overlay on every call, so they may be created
     * after this field is initialised.
     */
    private final ListHelper listHelper = new ListHelper(new ListHelper.Host() {
        @Override
        public Context context() {
            return BaseListActivity.this;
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
            BaseListActivity.this.loadData(page);
        }
    });

    /**
     * 列表控件
     */
    protected abstract RecyclerView getRecyclerView();

    /**
     * 请求第 page 页的数据
     */
    protected abstract void loadData(int page);

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Run after the layout exists so the overlay can be found; the helper installs the retry
        // listener only once.
        listHelper.initLoadingView();
    }

    /**
     * 创建 adapter 并设置给列表：listener 返回 RecyclerView 的 adapter 时直接使用，
     * 否则用 VLayout，由 onBindVLayoutAdapter 添加子 adapter。每次调用都重新创建。
     */
    public void initRecyclerViewOrListView(OnCreateListAdapterListener listener) {
        listHelper.initRecyclerView(listener);
    }

    /**
     * 当前列表的 adapter，还没有创建时为 null
     */
    public IBaseAdapterImpl getAdapter() {
        // Whatever initRecyclerViewOrListView last installed, which may be the VLayout container
        // rather than a listener-made adapter.
        return listHelper.adapter;
    }

    /**
     * 丢掉当前的 adapter，下次需要时重新创建
     */
    public void releaseAdapter() {
        // Afterwards loadMore does nothing and the counts read 0 until initRecyclerViewOrListView
        // installs another adapter.
        listHelper.adapter = null;
    }

    /**
     * 下拉刷新：刷新第一页
     */
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        // No app bar and a background of 0; pulling runs refresh(false), since the pull header
        // already shows progress.
        listHelper.setPtrFrameLayout(ptrFrameLayout, null, 0, null);
    }

    /**
     * 下拉刷新，appBarLayout 完全展开时才能下拉，bgColor 是下拉区域的背景
     */
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, AppBarLayout appBarLayout, int bgColor) {
        listHelper.setPtrFrameLayout(ptrFrameLayout, appBarLayout, bgColor, null);
    }

    /**
     * 下拉刷新，下拉时执行 refreshAction（代替刷新第一页）
     */
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, Runnable refreshAction) {
        listHelper.setPtrFrameLayout(ptrFrameLayout, null, 0, refreshAction);
    }

    /**
     * 重新加载第一页，列表为空时显示加载中
     */
    public void refreshData() {
        // The loading screen only appears when the list holds no rows and no pull is in progress.
        listHelper.refresh(true);
    }

    /**
     * 重新加载第一页
     *
     * @param showLoading 列表为空时是否显示加载中页面
     */
    public void refreshData(boolean showLoading) {
        listHelper.refresh(showLoading);
    }

    public int getNowPage() {
        return listHelper.nowPage;
    }

    /**
     * This is the counter loadMore increments and the answer handlers compare with the first page,
     * so changing it changes what counts as the first page.
     */
    public void setNowPage(int nowPage) {
        listHelper.nowPage = nowPage;
    }

    /**
     * 第一页的页码
     */
    public int getDefaultPageOne() {
        return listHelper.defaultPage;
    }

    public void setDefaultPageOne(int defaultPageOne) {
        // refresh resets the page counter to this value, so set it before the first refresh.
        listHelper.defaultPage = defaultPageOne;
    }

    /**
     * 列表的滑动监听（滑到底部加载下一页）
     */
    public OnLoadMoreScrollListener getOnScrollListener() {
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
        // The helper drops requests once they are no longer out, the next time it checks before
        // loading a page.
        listHelper.requestsOut.add(request);
    }

    @Override
    public void onLoadDataFailed(Throwable e) {
        listHelper.onFailed(e);
    }

    @Override
    public void showNoNetWork() {
        // Handled as a connection failure so the no-network screen or no-network footer state
        // appears instead of a generic failure.
        listHelper.onFailed(new ConnectException());
    }

    /**
     * @return 还没有收到网络数据时为 true（可以显示缓存）
     */
    @Override
    public boolean onLoadCacheSuccess() {
        return listHelper.onCacheLoaded();
    }

    /**
     * 滑到列表底部时加载下一页。正在加载（loadingData）或已全部加载（dataHasBeanLoadOver）时不加载。
     * 布局改变了显示的条目时 dy 为 0：RecyclerView 这时还在它的布局里，布局之后再看底部是否显示出来了
     * （条目都显示出来的列表也加载下一页，它是否已经结束由下一页决定）。
     */
    public static class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * True from sending a page request until its success or failure is handled; blocks any
         * further page request.
         */
        private boolean loadingData;
        /**
         * True once the list has ended; cleared by refresh or when a later answer shows more rows.
         */
        private boolean dataHasBeanLoadOver;
        /**
         * Set by ListHelper's constructor; while null the listener never requests a page.
         */
        private Runnable loadMoreAction;
        private Runnable afterLayoutAction;

        public void setLoadingData(boolean loadingData) {
            this.loadingData = loadingData;
        }

        public boolean isLoadingData() {
            return loadingData;
        }

        public void setDataHasBeanLoadOver(boolean dataHasBeanLoadOver) {
            this.dataHasBeanLoadOver = dataHasBeanLoadOver;
        }

        public boolean isDataHasBeanLoadOver() {
            return dataHasBeanLoadOver;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A callback with dy 0 comes from layout, so the bottom check is handed to the
            // after-layout action instead of reading positions during layout.
            if (dy == 0 && afterLayoutAction != null) {
                afterLayoutAction.run();
            } else {
                checkBottom(recyclerView, dy);
            }
        }

        private void checkBottom(RecyclerView recyclerView, int dy) {
            // Scrolling up, a pending or ended list, or no laid-out children never trigger a page
            // request.
            if (dy < 0 || loadingData || dataHasBeanLoadOver || loadMoreAction == null || recyclerView.getChildCount() == 0) {
                return;
            }
            if (isNearBottom(recyclerView)) {
                loadMoreAction.run();
            }
        }

        private static boolean isNearBottom(RecyclerView recyclerView) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (lm == null || adapter == null) {
                return false;
            }
            int last = -1;
            if (lm instanceof LinearLayoutManager) {
                last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                // A staggered grid reports one position per span; the largest one is the last
                // visible row.
                int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
                for (int position : positions) {
                    last = Math.max(last, position);
                }
            }
            if (last >= 0) {
                // Example: 20 positions with position 18 visible gives 18 >= 18, so a page is
                // requested once either of the last two positions shows.
                return last >= adapter.getItemCount() - 2;
            }
            // For a layout manager without a known last position, being unable to scroll further
            // down counts as the bottom.
            return !recyclerView.canScrollVertically(1);
        }
    }

    /**
     * BaseListActivity 和 BaseListFragment 共用的列表逻辑
     */
    static class ListHelper {

        interface Host {
            Context context();

            RecyclerView recyclerView();

            ILoadingView loadingView();

            void loadData(int page);
        }

        private final Host host;
        /**
         * One listener per helper, moved between RecyclerViews by initRecyclerView.
         */
        final OnLoadMoreScrollListener scrollListener = new OnLoadMoreScrollListener();
        /**
         * Package-visible so the activity can read and clear it.
         */
        IBaseAdapterImpl adapter;
        int defaultPage = 0;
        /**
         * Page last requested; moved back when a page fails or brings no new rows, so the next
         * attempt asks for the same page again.
         */
        int nowPage = 0;
        private PtrFrameLayout ptrFrameLayout;
        /**
         * The view the scroll and layout listeners sit on, kept so they can be taken off it when
         * another view is used, and the target of checkAfterLayout.
         */
        private RecyclerView attachedRecyclerView;
        /** 这次刷新之后已经收到过网络数据 */
        private boolean netLoaded;
        /** 打开之后已经请求过第一页（refresh），或者已经有了回答（成功、失败或者显示了缓存）：之前不加载下一页；请求中的第一页由 loadingData 等它回答 */
        private boolean firstPageAsked;
        /** 失败已经处理过，紧接着的 onLoadDataCompleted 不再改状态 */
        private boolean failedPending;
        /** 第一页失败了：点击底部（或者失败页面）重新加载第一页，之前不加载下一页 */
        private boolean firstPageFailed;
        /** 请求第一页之后主数据变过（第一页的条目来了）：之后失败的是别的请求（比如页面的头部） */
        private boolean rowsAnswered;
        /** 主数据上次通知时的条数，和它之后条目是否都去掉了（页面清空或换掉了条目） */
        private int countSeen;
        private boolean rowsDropped;
        /** 刚才 onLoadDataCompleted 以一页没有新数据结束了列表：那一页的失败可能还会迟到 */
        private boolean pageEndedByCompletion;
        /** 加载下一页之前的数据条数 */
        private int countBeforeLoad;
        /** 上次加载结束时的数据条数 */
        private int countAtCompleted;
        /** 一页带来的最多条数（第一页算作满页）：比它少的一页是最后一页 */
        private int mostPageCount;
        /**
         * Set once the retry click is installed on the overlay, so repeated setContentView calls
         * do not install it again.
         */
        private boolean loadingViewInited;
        /** 这个列表发出的请求（缓存的和网络的）：有请求还没有回答时不加载下一页，缓存的条目不算服务器的一页 */
        final List<SimpleSubscriber<?>> requestsOut = new CopyOnWriteArrayList<>();
        /** 列表的大小变了（条目可能都显示出来了）：布局之后再看底部 */
        private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                checkAfterLayout();
            }
        };

        /** 看主数据是否都去掉了：列表没有在加载时，这样结束的回答是页面自己重新请求的第一页 */
        private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seeCount(0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                seeCount(0);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                seeCount(itemCount);
            }
        };

        ListHelper(Host host) {
            this.host = host;
            // The scroll listener is a static nested class of the same outer class, so its private
            // hooks can be set here.
            scrollListener.loadMoreAction = new Runnable() {
                @Override
                public void run() {
                    loadMore();
                }
            };
            scrollListener.afterLayoutAction = new Runnable() {
                @Override
                public void run() {
                    checkAfterLayout();
                }
            };
        }

        /**
         * 加载失败页面的“重试”默认刷新第一页（页面可以在 initViewsAndEvents 里换成自己的）
         */
        void initLoadingView() {
            ILoadingView loadingView = host.loadingView();
            // When the overlay is still null nothing is marked, so a later call can install the
            // listener.
            if (loadingView != null && !loadingViewInited) {
                loadingViewInited = true;
                loadingView.setOnRefreshClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh(true);
                    }
                });
            }
        }

        void setPtrFrameLayout(PtrFrameLayout ptr, AppBarLayout appBarLayout, int bgColor, Runnable refreshAction) {
            ptrFrameLayout = ptr;
            // A null layout clears the stored reference, so refresh and refreshComplete stop
            // looking at a pull state.
            if (ptr == null) {
                return;
            }
            // The default pull action reloads the first page without the overlay, because the pull
            // header shows the progress.
            Runnable action = refreshAction != null ? refreshAction : new Runnable() {
                @Override
                public void run() {
                    refresh(false);
                }
            };
            CommentUISetUtil.initPtrFrameLayout(ptr, appBarLayout, bgColor, action);
        }

        void setPtrFrameLayoutEnable(boolean enable) {
            if (ptrFrameLayout != null) {
                ptrFrameLayout.setEnabled(enable);
            }
        }

        @SuppressWarnings("unchecked")
        void initRecyclerView(OnCreateListAdapterListener listener) {
            RecyclerView recyclerView = host.recyclerView();
            if (recyclerView == null || listener == null) {
                return;
            }
            Context context = host.context();
            IBaseAdapterImpl newAdapter = listener.onCreateRecyclerViewAdapter();
            // When the listener gives no RecyclerView adapter, its list-view style adapter is
            // tried next.
            if (newAdapter == null) {
                newAdapter = listener.onCreateListViewAdapter();
            }
            RecyclerView.LayoutManager layoutManager;
            // An adapter that is not a RecyclerView adapter, including none at all, leads to a
            // VLayout container filled by the listener.
            if (newAdapter instanceof RecyclerView.Adapter) {
                layoutManager = newAdapter.getLayoutManager(context);
                if (layoutManager == null) {
                    // A vertical LinearLayoutManager is the fallback when the adapter supplies no
                    // layout manager.
                    layoutManager = new LinearLayoutManager(context);
                }
            } else {
                VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(context);
                RecyclerViewVLayoutAdapter vLayoutAdapter = new RecyclerViewVLayoutAdapter(virtualLayoutManager);
                List<BaseVLayoutAdapter> subAdapters = new ArrayList<>();
                // The listener adds the sub adapters to the list, and each is then told which
                // container it belongs to.
                listener.onBindVLayoutAdapter(vLayoutAdapter, subAdapters);
                vLayoutAdapter.setAdapters(subAdapters);
                for (BaseVLayoutAdapter subAdapter : subAdapters) {
                    subAdapter.setRecyclerViewAdapter(vLayoutAdapter);
                }
                newAdapter = vLayoutAdapter;
                layoutManager = virtualLayoutManager;
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter((RecyclerView.Adapter) newAdapter);
            // The data observer moves only when the adapter really changes, so calling again with
            // the same adapter does not register it twice.
            if (adapter != newAdapter) {
                // 页面换掉了带着条目的 adapter：像条目都去掉了一样
                rowsDropped |= countSeen > 0;
                if (adapter instanceof RecyclerView.Adapter) {
                    ((RecyclerView.Adapter) adapter).unregisterAdapterDataObserver(dataObserver);
                }
                ((RecyclerView.Adapter) newAdapter).registerAdapterDataObserver(dataObserver);
            }
            adapter = newAdapter;
            // The observer baseline restarts from the rows the new adapter already holds.
            countSeen = dataCount();
            // Listeners leave the previous view; removing before adding on the current view keeps
            // one of each even if it is the same view.
            if (attachedRecyclerView != null) {
                attachedRecyclerView.removeOnScrollListener(scrollListener);
                attachedRecyclerView.removeOnLayoutChangeListener(layoutListener);
            }
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.removeOnLayoutChangeListener(layoutListener);
            recyclerView.addOnLayoutChangeListener(layoutListener);
            attachedRecyclerView = recyclerView;
            final IBaseAdapterImpl footerAdapter = newAdapter;
            newAdapter.setFooterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = footerAdapter.getFooterStatus();
                    // 104 出错、103 没有网络：点击重新加载失败的那一页（第一页失败了就是第一页）
                    if ((state == 104 || state == 103) && !scrollListener.isLoadingData()) {
                        // The footer shows loading before the failed page, or the first page after
                        // a first-page failure, is requested again.
                        footerAdapter.notifyFooterStateChanged(101);
                        if (firstPageFailed) {
                            refresh(false);
                        } else {
                            loadMore();
                        }
                    }
                }
            });
        }

        void refresh(boolean showLoading) {
            // Resets all per-list state, and marks the list as loading so scrolling cannot request
            // page 1 while the first page is still out.
            nowPage = defaultPage;
            netLoaded = false;
            firstPageAsked = true;
            failedPending = false;
            firstPageFailed = false;
            rowsAnswered = false;
            rowsDropped = false;
            pageEndedByCompletion = false;
            countBeforeLoad = 0;
            scrollListener.setDataHasBeanLoadOver(false);
            scrollListener.setLoadingData(true);
            ILoadingView loadingView = host.loadingView();
            // A running pull shows its own header, so the overlay is not added on top of it.
            boolean pulling = ptrFrameLayout != null && ptrFrameLayout.isRefreshing();
            // The overlay appears only over an empty list; existing rows stay visible while the
            // first page reloads.
            if (showLoading && !pulling && loadingView != null && contentCount() == 0) {
                loadingView.loading();
            }
            host.loadData(nowPage);
        }

        private void loadMore() {
            if (adapter == null) {
                return;
            }
            int state = adapter.getFooterStatus();
            if (state == 104 || state == 103 || firstPageFailed || contentCount() == 0) {
                // 出错后等点击底部重试；空的列表显示它的空页面
                return;
            }
            if (!firstPageAsked || requestOut()) {
                // 第一页还没有请求（比如先显示了页面带来的条目，稍后才请求第一页），或者还有请求没有回答（比如先显示了缓存，第一页还在请求）：等它回答，底部显示加载中
                if (adapter.isShowFooter() && state != 101) {
                    adapter.notifyFooterStateChanged(101);
                }
                return;
            }
            // Example: 20 rows on page 0 give countBeforeLoad 20, nowPage becomes 1 and page 1 is
            // requested.
            scrollListener.setLoadingData(true);
            pageEndedByCompletion = false;
            rowsDropped = false;
            countBeforeLoad = dataCount();
            nowPage++;
            if (adapter.isShowFooter()) {
                adapter.notifyFooterStateChanged(101);
            }
            host.loadData(nowPage);
        }

        private boolean requestOut() {
            // The copy-on-write list allows removal while iterating; the loop stops at the first
            // request still out, so answered ones behind it are pruned on a later call.
            for (SimpleSubscriber<?> request : requestsOut) {
                if (request.isOut()) {
                    return true;
                }
                requestsOut.remove(request);
            }
            return false;
        }

        private void refreshComplete() {
            if (ptrFrameLayout != null && ptrFrameLayout.isRefreshing()) {
                ptrFrameLayout.refreshComplete();
            }
        }

        /**
         * 主数据的条数
         */
        private int dataCount() {
            if (adapter == null) {
                return 0;
            }
            try {
                List data = adapter.getData();
                // A null list counts as 0 rows.
                return data == null ? 0 : data.size();
            } catch (RuntimeException e) {
                // VLayout 还没有主数据 adapter
                return contentCount();
            }
        }

        /**
         * 列表里除底部控件外的条目数（包括头部）
         */
        private int contentCount() {
            if (adapter == null) {
                return 0;
            }
            int count = adapter.getAdapterItemCount();
            // For the VLayout container the count still includes the footer row while it shows, so
            // e.g. 11 becomes 10; the count > 0 check keeps it from going below 0.
            if (adapter instanceof RecyclerViewVLayoutAdapter && adapter.isShowFooter() && count > 0) {
                count--;
            }
            return count;
        }

        private void seeCount(int removed) {
            int count = dataCount();
            // Example: 20 rows seen, then 20 removed at once gives removed >= countSeen, so the
            // rows count as dropped; removing 1 of 20 leaves 19 and does not.
            rowsDropped |= countSeen > 0 && (count == 0 || removed >= countSeen);
            countSeen = count;
            // Any insert, removal or change counts as the main data having answered since the
            // first page was asked.
            rowsAnswered = true;
        }

        void onCompleted() {
            // 条目少了却不是清空（用户删掉的一行，页面自己去掉了它）：不是新的一页
            boolean rowsRemoved = !rowsDropped && !scrollListener.isLoadingData() && dataCount() < countAtCompleted;
            if (rowsDropped && !scrollListener.isLoadingData() && !failedPending) {
                // 页面自己重新请求了第一页（清空或换掉了条目）：像下拉一样重新开始列表
                nowPage = defaultPage;
                countBeforeLoad = 0;
                scrollListener.setDataHasBeanLoadOver(false);
            }
            rowsDropped = false;
            // The answer is handled, so the next page may load and the pull header stops.
            scrollListener.setLoadingData(false);
            refreshComplete();
            firstPageAsked = true;
            if (failedPending || (firstPageFailed && !rowsAnswered)) {
                // 失败的请求结束了，或者第一页失败之后另一个请求（没有带来条目）结束了：列表再看一次底部（失败的那一页等点击底部重试）
                failedPending = false;
                checkAfterLayout();
                return;
            }
            // Compared with the count of the previous answer, before countAtCompleted is
            // overwritten below.
            boolean countChanged = countAtCompleted != dataCount();
            firstPageFailed = false;
            pageEndedByCompletion = false;
            netLoaded = true;
            countAtCompleted = dataCount();
            ILoadingView loadingView = host.loadingView();
            if (contentCount() == 0) {
                // 数据可能还在后台解析，页面加上数据后会再调用 onLoadDataCompleted：列表只在空页时结束
                showEmpty(loadingView);
                return;
            }
            if (loadingView != null && loadingView.isLoadingViewShow()) {
                loadingView.dismiss();
            }
            if (rowsRemoved) {
                // 列表留在它的页和结束上
                checkAfterLayout();
                return;
            }
            // Example: 20 rows before page 2 and still 20 after, so nowPage goes back to 1 and the
            // list ends with the 105 footer.
            if (nowPage != defaultPage && dataCount() <= countBeforeLoad) {
                // 这一页没有新数据：已全部加载
                nowPage--;
                end();
                pageEndedByCompletion = true;
            } else if (scrollListener.isDataHasBeanLoadOver() && countBeforeLoad > 0 && dataCount() > countBeforeLoad) {
                // 这一页的数据在它的回复结束之后才加上（页面在后台解析）：列表还没有结束
                nowPage++;
                scrollListener.setDataHasBeanLoadOver(false);
                adapter.notifyFooterStateChanged(101);
            } else if (!scrollListener.isDataHasBeanLoadOver() || (nowPage == defaultPage && countChanged)) {
                // 第一页（页面不经下拉自己重新加载的也一样；结束了的列表又一次结束、条数没变的不算）重新开始列表，布局之后再看底部是否已经显示出来
                scrollListener.setDataHasBeanLoadOver(false);
                if (adapter.isShowFooter()) {
                    adapter.notifyFooterStateChanged(101);
                }
            }
            if (!scrollListener.isDataHasBeanLoadOver()) {
                // The first page counts all rows; a later page counts only the rows it added.
                int pageCount = nowPage == defaultPage ? dataCount() : dataCount() - countBeforeLoad;
                // Example: a first page of 20 sets mostPageCount 20; a later page adding 8 is
                // under 20 and ends the list, while one adding 25 raises the bar to 25.
                if (nowPage != defaultPage && pageCount < mostPageCount) {
                    // 这一页不满：已全部加载
                    end();
                } else {
                    mostPageCount = pageCount;
                }
            } else {
                // 已全部加载：页面换了 adapter 时底部也要显示在现在的 adapter 上
                end();
            }
            // Every outcome ends with a bottom check, so a list too short to scroll still requests
            // its next page.
            checkAfterLayout();
        }

        /**
         * 布局之后（列表不能滚动时不会有滑动）看底部是否已经显示出来：显示出来时加载下一页
         */
        private void checkAfterLayout() {
            final RecyclerView recyclerView = attachedRecyclerView;
            if (recyclerView != null) {
                // Posted so the check runs after the current callback and any layout it triggers
                // has been queued.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A detached view has no meaningful positions, so the check is dropped.
                        if (!recyclerView.isAttachedToWindow()) {
                            return;
                        }
                        if (recyclerView.isLayoutRequested() || recyclerView.hasPendingAdapterUpdates()) {
                            // 新的数据还没有布局：布局之后再看
                            final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
                            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself so it runs once, for the layout
                                    // that follows the new data.
                                    if (observer.isAlive()) {
                                        observer.removeOnGlobalLayoutListener(this);
                                    }
                                    if (recyclerView.isAttachedToWindow()) {
                                        scrollListener.checkBottom(recyclerView, 0);
                                    }
                                }
                            });
                        } else {
                            scrollListener.checkBottom(recyclerView, 0);
                        }
                    }
                });
            }
        }

        /**
         * 已全部加载：底部像 adapter 的 addDataList 收到空的一页一样，没有数据时 102，否则 105
         */
        private void end() {
            scrollListener.setDataHasBeanLoadOver(true);
            if (adapter.isShowFooter()) {
                // The footer only changes when the adapter shows one; the ended flag is set either
                // way.
                adapter.notifyFooterStateChanged(dataCount() == 0 ? 102 : 105);
            }
        }

        void onFailed(Throwable e) {
            // The loading flag and pull header are released first so a retry is possible whatever
            // branch follows.
            scrollListener.setLoadingData(false);
            refreshComplete();
            firstPageAsked = true;
            // Marks the failure as handled, so a completion arriving right after only clears it
            // and checks the bottom again.
            failedPending = true;
            // 服务器明确回答没有数据
            boolean noData = e instanceof ReturnJsonCodeException;
            // These two exception types select the no-network screen and footer state 103 instead
            // of the generic failure.
            boolean noNet = e instanceof ConnectException || e instanceof UnknownHostException;
            ILoadingView loadingView = host.loadingView();
            // Only the exact server message for no data, on the first page with no rows added
            // since the last completion, clears the adapter.
            if (noData && nowPage == defaultPage && adapter != null && "没有数据".equals(e.getMessage())
                    && dataCount() == countAtCompleted && !pageEndedByCompletion) {
                // 第一页是空的（没有带来数据）：清掉旧的数据（不是刚结束的那一页迟到的回答）
                adapter.setData(null);
            }
            pageEndedByCompletion = false;
            // An empty list shows a full-screen result; a list with rows only loses a loading
            // overlay and reports through its footer.
            if (contentCount() == 0) {
                if (noData) {
                    // A server answer of no data on an empty list ends it, so scrolling requests
                    // nothing further.
                    scrollListener.setDataHasBeanLoadOver(true);
                    showEmpty(loadingView);
                    return;
                } else if (loadingView != null) {
                    if (noNet) {
                        loadingView.showNoNet();
                    } else {
                        loadingView.showFailed(ExceptionUtl.catchTheError(e));
                    }
                }
            } else if (loadingView != null && loadingView.isLoading()) {
                loadingView.dismiss();
            }
            if (nowPage != defaultPage && adapter != null) {
                // 这一页没有加载成功，下次（滑动或点击底部）重新加载它
                nowPage--;
                // No failure footer for no data, because end() below sets the ended footer
                // instead.
                if (!noData && adapter.isShowFooter()) {
                    adapter.notifyFooterStateChanged(noNet ? 103 : 104);
                }
            } else if (!noData && !(netLoaded && rowsAnswered) && adapter != null) {
                // 第一页的条目没有加载成功（列表里是缓存或者页面带来的条目，或者还是空的，另一个请求可能已经回答了）：点击底部重新加载第一页
                firstPageFailed = true;
                if (adapter.isShowFooter()) {
                    adapter.notifyFooterStateChanged(noNet ? 103 : 104);
                }
            }
            if (noData && adapter != null) {
                // 没有数据之前的条目（第一页的也一样，比如页面自己带来的）就是整个列表
                end();
            }
        }

        /**
         * 空的第一页：页面给空页面设置了文字时显示空页面（文字和按钮），否则列表底部显示“没有数据”（adapter 的文字）
         */
        private void showEmpty(ILoadingView loadingView) {
            // True only for the activity's LoadingViewManager with an empty message set; any other
            // overlay uses the footer text when a footer is shown.
            boolean ownWords = loadingView instanceof BaseActivity.LoadingViewManager
                    && ((BaseActivity.LoadingViewManager) loadingView).emptyMessage != null;
            if (adapter != null && adapter.isShowFooter() && !ownWords) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // The overlay is dismissed first so the footer's no-data state is what the user
                // sees.
                adapter.notifyFooterStateChanged(102);
            } else if (loadingView != null) {
                loadingView.showEmpty();
            }
        }

        boolean onCacheLoaded() {
            // Once network data has arrived, cached data is refused, so stale rows do not replace
            // the fresh page.
            if (netLoaded) {
                return false;
            }
            // 缓存（也包括 presenter 留在内存里的第一页）算作第一页的回答，网络的第一页还在请求时 requestOut 等它
            firstPageAsked = true;
            ILoadingView loadingView = host.loadingView();
            if (loadingView != null && loadingView.isLoading()) {
                loadingView.dismiss();
            }
            return true;
        }
    }
}
