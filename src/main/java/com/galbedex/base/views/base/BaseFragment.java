/*
 * Turns a fragment into a page that gets its presenter from a Presenter annotation on the concrete
 * class, builds its layout once inside a FrameLayout wrapper and reuses that wrapper whenever the
 * view is recreated. The pager's visible hint and the hidden state are turned into one
 * first-visible callback, followed by a repeat callback each time the page shows again. Those same
 * signals, together with resume and pause, send page start and end analytics under the class's
 * simple name. The fragment also owns a loading overlay, built on first use over the wrapper, and
 * a photo handler whose state is carried through the saved-instance bundle.
 */
package com.galbedex.base.views.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.base.views.impl.IView;
import com.galbedex.base.views.photo.ITakePhoto;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.loading.ILoadingView;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.db.entity.UserSystem;
import com.trello.rxlifecycle2.components.support.RxFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * Fragment 的基类。
 * <p>
 * onCreate 时按 {@link Presenter} 注解取得 presenter 并绑定（ViewPager 里还没显示的页面不抢走已绑定的页面），每次对用户可见时重新绑定（同类页面共用一个 presenter）；onCreateView 先调用
 * {@link #beforeSetContentView()}，加载 {@link #getLayoutID()}（布局只加载一次，ViewPager 重建 View 时复用），
 * 之后调用一次 {@link #initViewsAndEvents(View)}。
 * 第一次对用户可见时调用 {@link #onFirstUserVisible()}（presenter 的 getMemoryCacheData 已经把内存里的数据显示出来时不再调用），
 * 之后每次重新可见调用 {@link #onUserVisible()}。普通模式在 initViewsAndEvents 之后马上算作第一次可见；
 * 懒加载模式（{@link #setIsLazyFragmentMode(boolean)}，ViewPager 里的页面）等到真正被切换出来。
 *
 * @param <P> 页面的 presenter
 */
public abstract class BaseFragment<P extends BasePresenter> extends RxFragment implements IBaseView, IView, ITakePhoto.Receiver {

    /**
     * Null when the class has no Presenter annotation or creation yields nothing; otherwise
     * possibly shared with other pages of the same class, so it is bound and unbound with care.
     */
    private P mPresenter;
    /**
     * The FrameLayout wrapper; it is kept after the first onCreateView so later view creations
     * return the same tree instead of inflating again.
     */
    private View rootView;
    /**
     * The inflated layout, or null when getLayoutID returns 0, in which case initViewsAndEvents
     * receives the bare wrapper.
     */
    private View contentView;
    /**
     * Read in onViewCreated, so it only takes effect when set before that, e.g. in
     * beforeSetContentView.
     */
    private boolean lazyMode;
    /**
     * Makes the view setup and the first dispatch happen once per fragment, and keeps visibility
     * callbacks from dispatching before the views exist.
     */
    private boolean viewInited;
    /**
     * Chooses between onFirstUserVisible and onUserVisible; cleared on the first dispatch even
     * when cached data replaces the first-visible call.
     */
    private boolean firstVisible = true;
    private boolean analyze = true;
    /**
     * True between a sent start event and its end event, so repeated visibility signals produce no
     * duplicate start or end.
     */
    private boolean pageStarted;
    /**
     * Elapsed-realtime stamp of the last click that checkDoubleClick let through.
     */
    private long lastClickTime;
    private boolean needTakePhoto;
    private BaseActivity.TakePhotoHandler takePhotoHandler;
    /**
     * Bundle kept from onCreate because the photo handler may be created later and must restore
     * from it then.
     */
    private Bundle savedPhotoState;
    /**
     * Created on first request by getLoadingViewManager; the load callbacks below do nothing while
     * it is null.
     */
    private BaseActivity.LoadingViewManager loadingViewManager;

    /**
     * 页面的布局
     */
    public abstract int getLayoutID();

    /**
     * 布局加载之后初始化控件和事件（只调用一次）
     */
    protected abstract void initViewsAndEvents(View view);

    /**
     * 布局加载之前调用（例如 setIsLazyFragmentMode、setNeedTakePhoto）
     */
    public void beforeSetContentView() {
    }

    /**
     * 第一次对用户可见
     */
    protected void onFirstUserVisible() {
    }

    /**
     * 之后每次重新对用户可见
     */
    protected void onUserVisible() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the runtime class, so the annotation on the concrete subclass decides which
        // presenter is created.
        Presenter annotation = getClass().getAnnotation(Presenter.class);
        if (annotation != null) {
            mPresenter = (P) BaseActivity.createPresenter(annotation.value());
            // a pager's page made while another page shows (hint false) leaves the presenter to the shown page
            if (mPresenter != null && (mPresenter.getView() == null || getUserVisibleHint())) {
                mPresenter.bindView(this);
            }
        }
        // The reference is kept as is; getTakePhotoHandler passes it to the handler it creates.
        savedPhotoState = savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the tree and calls beforeSetContentView; later calls reuse
        // the stored root.
        if (rootView == null) {
            beforeSetContentView();
            // The wrapper is the root so getLoadingViewManager can place its overlay over the
            // content as a sibling inside it.
            FrameLayout wrapper = new FrameLayout(inflater.getContext());
            int layoutId = getLayoutID();
            if (layoutId != 0) {
                // Inflated with the wrapper as parent so its layout params are resolved, then
                // added explicitly because attachToRoot is false.
                contentView = inflater.inflate(layoutId, wrapper, false);
                wrapper.addView(contentView);
            }
            rootView = wrapper;
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // When the root is reused it was detached from its old parent just above, since the
        // returned view is added to a new container and a view can have only one parent.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again each time the reused root is returned, so this guard keeps
        // setup and the first dispatch to one run.
        if (!viewInited) {
            viewInited = true;
            if (needTakePhoto) {
                // Created here, before initViewsAndEvents, so state saved by an earlier instance
                // is restored before the page uses the handler.
                getTakePhotoHandler();
            }
            initViewsAndEvents(contentView != null ? contentView : rootView);
            // Normal mode counts as visible right away; lazy mode dispatches only if the page is
            // already shown, otherwise setUserVisibleHint or onHiddenChanged does it later.
            if (!lazyMode || (getUserVisibleHint() && !isHidden())) {
                dispatchUserVisible();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the views exist a true hint is ignored; onViewCreated dispatches then if the hint
        // is still true.
        if (isVisibleToUser && viewInited) {
            dispatchUserVisible();
        }
        // Only while resumed, because outside that window onResume and onPause already send the
        // matching events.
        if (isResumed()) {
            updatePageAnalyze(isVisibleToUser && !isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment again after hide counts as becoming visible; hiding itself dispatches
        // nothing.
        if (!hidden && viewInited) {
            dispatchUserVisible();
        }
        if (isResumed()) {
            updatePageAnalyze(!hidden && getUserVisibleHint());
        }
    }

    /**
     * Binds the presenter when it is free or this page is the one on screen, then runs either the
     * first-visible or the repeat callback.
     */
    private void dispatchUserVisible() {
        // PresenterManager shares one presenter among the pages of a class: the visible page is
        // the bound one.
        if (mPresenter != null && (mPresenter.getView() == null || (getUserVisibleHint() && !isHidden()))) {
            mPresenter.bindView(this);
        }
        if (firstVisible) {
            firstVisible = false;
            // List fragments ask the presenter for their starting page number; other pages use 0.
            int page = this instanceof BaseListFragment ? ((BaseListFragment) this).getStartingPageNum() : 0;
            // When the presenter reports it already showed data held in memory, onFirstUserVisible
            // is skipped; firstVisible is already false, so the next visibility goes to
            // onUserVisible.
            if (mPresenter != null && mPresenter.getMemoryCacheData(page)) {
                return;
            }
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    /**
     * 懒加载模式：第一次真正显示出来时才调用 onFirstUserVisible（在 beforeSetContentView 里设置）
     */
    public void setIsLazyFragmentMode(boolean lazyMode) {
        this.lazyMode = lazyMode;
    }

    /**
     * Fragment 的根 View
     */
    public View getRootView() {
        return rootView;
    }

    public P getPresenter() {
        return mPresenter;
    }

    /**
     * 当前登录的用户，没有登录时为 null
     */
    public UserSystem getLoginUser() {
        return UserDataManager.getInstance().getUserSystem();
    }

    /**
     * 所在的 Activity 还在（没有 finish）
     */
    public boolean getActivityByCheck() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * 防止连续点击：距上次调用不到 1 秒时返回 true
     */
    public boolean checkDoubleClick() {
        // Elapsed realtime counts from boot and does not move when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        // Example: last accepted click at 5000 ms, call at 5600 gives 600, so true and the stamp
        // stays; a call at 6000 gives 1000, returns false and stores 6000, so the window counts
        // from the last accepted click.
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 盖在 Fragment 内容上的加载中/空/失败页面
     */
    public ILoadingView getLoadingViewManager() {
        if (loadingViewManager == null) {
            // Before onCreateView there is no wrapper; null is returned without storing anything,
            // so a later call can still build the manager.
            if (!(rootView instanceof ViewGroup)) {
                return null;
            }
            // The toolbar inside the content layout, if any, is handed to the manager; without a
            // content layout no anchor is passed.
            View anchor = contentView == null ? null : contentView.findViewById(R.id.toolbar);
            loadingViewManager = new BaseActivity.LoadingViewManager(rootView.getContext(), (ViewGroup) rootView, anchor);
        }
        return loadingViewManager;
    }

    /**
     * 下拉刷新，refreshAction 在下拉刷新开始时执行
     */
    public void initPtrFrameLayout(PtrFrameLayout ptrFrameLayout, Runnable refreshAction) {
        CommentUISetUtil.initPtrFrameLayout(ptrFrameLayout, refreshAction);
    }

    // ---------------------------------------------------------------- 统计

    /**
     * 是否统计本页面（页面名为类名）
     */
    public void setAnalyze(boolean analyze) {
        this.analyze = analyze;
    }

    /**
     * Sends an event only on a change of state, e.g. onResume while visible sends start, a false
     * hint while resumed sends end, and the onPause that follows sends nothing more.
     */
    private void updatePageAnalyze(boolean visible) {
        if (!analyze) {
            return;
        }
        if (visible && !pageStarted) {
            pageStarted = true;
            SmActivity.analyzePage(null, getClass().getSimpleName(), true);
        } else if (!visible && pageStarted) {
            pageStarted = false;
            SmActivity.analyzePage(null, getClass().getSimpleName(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageAnalyze(getUserVisibleHint() && !isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePageAnalyze(false);
    }

    // ---------------------------------------------------------------- IView / IBaseView

    @Override
    public void onLoadDataCompleted(boolean isCompleted) {
        // Only a loading overlay is dismissed, so an empty or failed screen already shown stays in
        // place.
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            loadingViewManager.dismiss();
        }
    }

    @Override
    public void onLoadDataFailed(Throwable e) {
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            // The throwable is turned into display text by ExceptionUtl before reaching the failed
            // screen.
            loadingViewManager.showFailed(ExceptionUtl.catchTheError(e));
        }
    }

    @Override
    public void showNoNetWork() {
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            loadingViewManager.showNoNet();
        }
    }

    @Override
    public boolean onLoadCacheSuccess() {
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            loadingViewManager.dismiss();
        }
        // Returns true in every case, so cached data is always accepted by this base page.
        return true;
    }

    // ---------------------------------------------------------------- 拍照、选图

    /**
     * 页面需要拍照、选图
     */
    public void setNeedTakePhoto(boolean needTakePhoto) {
        this.needTakePhoto = needTakePhoto;
    }

    public BaseActivity.TakePhotoHandler getTakePhotoHandler() {
        if (takePhotoHandler == null) {
            // Built against the current activity with this fragment as its receiver, then restored
            // from the bundle kept in onCreate.
            takePhotoHandler = new BaseActivity.TakePhotoHandler(getActivity(), this);
            takePhotoHandler.onRestoreInstanceState(savedPhotoState);
        }
        return takePhotoHandler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo handler gets the result first; only results it does not consume go on to the
        // image page handling, whose paths reach onModifyPhoto.
        if (takePhotoHandler != null && takePhotoHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        TakePhotoUtil.onImagePageActivityResult(requestCode, resultCode, data, new TakePhotoUtil.OnImageResultCallBack() {
            @Override
            public void onResult(ArrayList<String> imagePaths) {
                onModifyPhoto(imagePaths);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only saved when a handler exists; the saved bundle comes back in onCreate and is handed
        // on when the handler is created.
        if (takePhotoHandler != null) {
            takePhotoHandler.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A shared presenter may now be bound to another page of the same class, so it is unbound
        // only if it still points at this page.
        if (mPresenter != null && mPresenter.getView() == this) {
            mPresenter.unBindView();
        }
    }
}
