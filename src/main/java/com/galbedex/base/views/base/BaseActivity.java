/*
 * Base for the app's screens: wraps each page layout in a shared frame with an optional toolbar
 * and a slot for loading, empty and failure overlays, binds a presenter chosen by a class
 * annotation, and routes camera and gallery results. Toolbar setters look for controls in the
 * page's own layout first and only then reveal the frame's toolbar. Presenter callbacks drive
 * LoadingViewManager, which reacts only while in its loading state. TakePhotoHandler starts camera
 * or picker intents, then copies, crops and scales the results into cache files on a worker thread
 * and hands the paths back on the main thread; its output Uri and crop settings survive recreation
 * through saved state.
 */
package com.galbedex.base.views.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.presenter.PresenterManager;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.base.views.impl.IView;
import com.galbedex.base.views.photo.CropOptions;
import com.galbedex.base.views.photo.ITakePhoto;
import com.galbedex.base.views.widget.loading.ILoadingView;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.db.entity.UserSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通界面的基类。
 * <p>
 * onCreate 的顺序：按类上的 {@link Presenter} 注解从 PresenterManager 取得 presenter 并绑定本界面，
 * {@link #beforeSetContentView()}，加载 {@link #getLayoutId()}，再调用 {@link #initViewsAndEvents()}。
 * 布局外面包了一层：没有自己标题栏的页面调用 setToolBar* 时显示基类的标题栏；
 * {@link #getLoadingViewManager()} 是盖在内容上（标题栏下面）的加载中/空/失败页面。
 * 需要拍照、选图的页面在 beforeSetContentView 里 setNeedTakePhoto(true)，
 * 结果交给 onGetPhoto，图片页编辑后的列表交给 onModifyPhoto（ITakePhoto.Receiver）。
 *
 * @param <P> 页面的 presenter
 */
public abstract class BaseActivity<P extends BasePresenter> extends SmActivity implements IBaseView, IView, ITakePhoto.Receiver {

    /**
     * Stays null when the class has no Presenter annotation or PresenterManager returns none;
     * every use checks for null.
     */
    private P mPresenter;
    /**
     * The inflated page layout, null until setContentView runs; toolbar and overlay lookups depend
     * on it.
     */
    private View contentView;
    /**
     * Toolbar in the wrapping frame, revealed only when a setter finds no matching control in the
     * page layout.
     */
    private View baseToolbar;
    private LoadingViewManager loadingViewManager;
    private boolean needTakePhoto;
    /**
     * Created on the first getTakePhotoHandler call; onActivityResult and onSaveInstanceState skip
     * it while it is null.
     */
    private TakePhotoHandler takePhotoHandler;

    /**
     * 页面的布局
     */
    public abstract int getLayoutId();

    /**
     * 布局加载之后初始化控件和事件
     */
    protected abstract void initViewsAndEvents();

    /**
     * 布局加载之前调用（例如 setNeedTakePhoto）
     */
    protected void beforeSetContentView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is bound before any layout exists, so initViewsAndEvents can already use
        // getPresenter.
        initPresenter();
        beforeSetContentView();
        // Creating the handler here restores the camera output Uri and crop settings after
        // recreation, and makes sure onActivityResult finds a handler for a result that arrives
        // after the activity was rebuilt.
        if (needTakePhoto) {
            getTakePhotoHandler().onRestoreInstanceState(savedInstanceState);
        }
        int layoutId = getLayoutId();
        // A layout id of 0 skips the wrapper, so toolbar helpers find nothing and
        // getLoadingViewManager returns null.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initViewsAndEvents();
    }

    @SuppressWarnings("unchecked")
    private void initPresenter() {
        Presenter annotation = getClass().getAnnotation(Presenter.class);
        if (annotation == null) {
            return;
        }
        mPresenter = (P) createPresenter(annotation.value());
        if (mPresenter != null) {
            mPresenter.bindView(this);
        }
    }

    /**
     * 列表 presenter 从 PresenterManager 的列表池取，其它的从普通池取
     */
    static BasePresenter createPresenter(Class<?> presenterClass) {
        // isAssignableFrom sends any subclass of BaseListPresenter to the list pool as well.
        if (BaseListPresenter.class.isAssignableFrom(presenterClass)) {
            return PresenterManager.getInstance().getListPresenter(presenterClass);
        }
        return PresenterManager.getInstance().getPresenter(presenterClass);
    }

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The page layout is inflated against the container for its layout params but added by
        // hand at index 0, so overlays added later sit above it.
        View root = LayoutInflater.from(this).inflate(R.layout.base_activity, null);
        FrameLayout container = (FrameLayout) root.findViewById(R.id.base_activity_content);
        contentView = LayoutInflater.from(this).inflate(layoutResID, container, false);
        container.addView(contentView, 0);
        baseToolbar = root.findViewById(R.id.base_activity_toolbar);
        super.setContentView(root);
    }

    /**
     * 页面自己的布局（getLayoutId 加载出来的那个 View）
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 当前登录的用户，没有登录时为 null
     */
    public UserSystem getLoginUser() {
        return UserDataManager.getInstance().getUserSystem();
    }

    /**
     * 盖在内容上的加载中/空/失败页面
     */
    public ILoadingView getLoadingViewManager() {
        // Created only once the page layout exists; before that it returns null and the presenter
        // callbacks below do nothing.
        if (loadingViewManager == null) {
            if (contentView == null) {
                return null;
            }
            FrameLayout container = (FrameLayout) findViewById(R.id.base_activity_content);
            // The page's own toolbar, if any, becomes the anchor the overlay is pushed below.
            loadingViewManager = new LoadingViewManager(this, container, findPageToolbar());
        }
        return loadingViewManager;
    }

    // ---------------------------------------------------------------- 标题栏

    /**
     * 页面自己布局里的标题栏（id 为 toolbar，或标题所在的那一栏），没有时为 null
     */
    private View findPageToolbar() {
        if (contentView == null) {
            return null;
        }
        View toolbar = contentView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            return toolbar;
        }
        // Without a view with id toolbar, the parent of the title text view is taken as the bar.
        View title = contentView.findViewById(R.id.tv_topbar_title);
        return title == null ? null : (View) title.getParent();
    }

    /**
     * 标题栏里的控件：先找页面自己的，没有时用基类的标题栏并显示出来
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V toolbarView(int id) {
        // Page layout controls win; the frame toolbar is used only when the page has no view with
        // this id.
        if (contentView != null) {
            View view = contentView.findViewById(id);
            if (view != null) {
                return (V) view;
            }
        }
        if (baseToolbar == null) {
            return null;
        }
        // The first use reveals the frame toolbar and wires its back control to finish; a later
        // setToolBarBack replaces that listener, and the text beside it follows along through
        // performClick.
        if (baseToolbar.getVisibility() != View.VISIBLE) {
            baseToolbar.setVisibility(View.VISIBLE);
            final View back = baseToolbar.findViewById(R.id.toolbar_left_ib);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // the word 返回 beside the back control does what the control does
            baseToolbar.findViewById(R.id.toolbar_left_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back.performClick();
                }
            });
        }
        return (V) baseToolbar.findViewById(id);
    }

    public void setToolBarTitle(String title) {
        TextView titleTv = toolbarView(R.id.tv_topbar_title);
        if (titleTv != null) {
            titleTv.setText(title);
        } else {
            // With no title view anywhere, falls back to the Activity title.
            setTitle(title);
        }
    }

    /**
     * 标题，点击标题时回调 listener
     */
    public void setToolBarTitle(String title, View.OnClickListener listener) {
        setToolBarTitle(title);
        TextView titleTv = toolbarView(R.id.tv_topbar_title);
        if (titleTv != null) {
            titleTv.setOnClickListener(listener);
        }
    }

    /**
     * 左边返回键的点击事件（默认关闭页面）
     */
    public void setToolBarBack(View.OnClickListener listener) {
        View back = toolbarView(R.id.toolbar_left_ib);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
        }
    }

    /**
     * 右边的文字按钮
     *
     * @param boxed 文字是否带圆角边框
     */
    public void setToolBarRight(String text, boolean boxed, View.OnClickListener listener) {
        setToolBarRight(text, 0, boxed, listener);
    }

    /**
     * 右边的文字按钮
     *
     * @param textSizeSp 文字大小（sp），0 时用默认大小
     * @param boxed      文字是否带圆角边框
     */
    public void setToolBarRight(String text, int textSizeSp, boolean boxed, View.OnClickListener listener) {
        // Text and icon share the right slot, so showing the text hides the icon and the icon
        // overload does the reverse.
        View icon = toolbarView(R.id.toolbar_right_ib);
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        TextView rightTv = toolbarView(R.id.toolbar_right_tv);
        if (rightTv == null) {
            return;
        }
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(text);
        // 0 or less keeps the size from the layout.
        if (textSizeSp > 0) {
            rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
        if (boxed) {
            rightTv.setBackgroundResource(R.drawable.base_toolbar_right_box);
        } else {
            // Resource 0 removes any box left from an earlier boxed call.
            rightTv.setBackgroundResource(0);
        }
        rightTv.setOnClickListener(listener);
    }

    /**
     * 右边的图标按钮
     */
    public void setToolBarRight(int drawableRes, View.OnClickListener listener) {
        TextView rightTv = toolbarView(R.id.toolbar_right_tv);
        if (rightTv != null) {
            rightTv.setVisibility(View.GONE);
        }
        ImageButton icon = toolbarView(R.id.toolbar_right_ib);
        if (icon == null) {
            return;
        }
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(drawableRes);
        icon.setOnClickListener(listener);
    }

    public void hideToolBarRightButton() {
        View icon = toolbarView(R.id.toolbar_right_ib);
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        View rightTv = toolbarView(R.id.toolbar_right_tv);
        if (rightTv != null) {
            rightTv.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- IView / IBaseView

    /**
     * 请求结束：正在显示加载中时收起加载页面
     */
    @Override
    public void onLoadDataCompleted(boolean isCompleted) {
        // Acts only in the loading state, so an empty or failure page the screen showed itself
        // stays up.
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            loadingViewManager.dismiss();
        }
    }

    /**
     * 请求失败：正在显示加载中时显示失败页面（点击重试由 setOnRefreshClickListener 设置）
     */
    @Override
    public void onLoadDataFailed(Throwable e) {
        // The text from ExceptionUtl.catchTheError becomes the failure message; an empty one shows
        // the default failure string.
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            loadingViewManager.showFailed(ExceptionUtl.catchTheError(e));
        }
    }

    @Override
    public void showNoNetWork() {
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            loadingViewManager.showNoNet();
        }
    }

    /**
     * 缓存数据已显示，收起加载页面
     */
    @Override
    public boolean onLoadCacheSuccess() {
        if (loadingViewManager != null && loadingViewManager.isLoading()) {
            loadingViewManager.dismiss();
        }
        return true;
    }

    // ---------------------------------------------------------------- 拍照、选图

    /**
     * 页面需要拍照、选图（在 beforeSetContentView 里调用）
     */
    public void setNeedTakePhoto(boolean needTakePhoto) {
        this.needTakePhoto = needTakePhoto;
    }

    public TakePhotoHandler getTakePhotoHandler() {
        if (takePhotoHandler == null) {
            takePhotoHandler = new TakePhotoHandler(this, null);
        }
        return takePhotoHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo requests are consumed by the handler; everything else goes to
        // TakePhotoUtil.onImagePageActivityResult, whose callback forwards the edited list to
        // onModifyPhoto.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (takePhotoHandler != null) {
            takePhotoHandler.onSaveInstanceState(outState);
        }
    }

    /**
     * PresenterManager 把同一类页面的 presenter 共用：回到前台的页面重新绑定，收到自己请求的结果
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.bindView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if this activity is still the bound view; a shared presenter may have been
        // rebound to another page since.
        if (mPresenter != null && mPresenter.getView() == this) {
            mPresenter.unBindView();
        }
    }

    /**
     * 加载中/空/失败页面，盖在 container 里的内容上，位于 topAnchor（页面自己的标题栏）下面。
     * setEmptyMessage 的两个参数是空页面的提示和按钮文字（按钮文字为空时不显示按钮）。
     */
    public static class LoadingViewManager implements ILoadingView {

        /**
         * state follows the last show or dismiss call; isLoading, isLoadingViewShow and
         * isLoadingEmpty read it, not the view's visibility.
         */
        private static final int STATE_DISMISS = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_EMPTY = 2;
        private static final int STATE_FAILED = 3;

        private final Context context;
        private final ViewGroup container;
        private final View topAnchor;
        private View layoutView;
        private ProgressBar progressBar;
        private ImageView iconView;
        private TextView messageView;
        private TextView buttonView;
        private int state = STATE_DISMISS;
        /**
         * Default text for showEmpty() without arguments; an empty or null value falls back to the
         * base_views_empty string.
         */
        String emptyMessage;
        private String emptyButtonText;
        private View.OnClickListener refreshClickListener;
        private View.OnClickListener emptyClickListener;

        public LoadingViewManager(Context context, ViewGroup container, View topAnchor) {
            this.context = context;
            this.container = container;
            this.topAnchor = topAnchor;
        }

        /**
         * Inflated once, on the first show or getLayoutView, hidden, and added last so it lies
         * over the page layout.
         */
        private void ensureView() {
            if (layoutView != null) {
                return;
            }
            layoutView = LayoutInflater.from(context).inflate(R.layout.base_activity_loading, container, false);
            progressBar = (ProgressBar) layoutView.findViewById(R.id.base_loading_progress);
            iconView = (ImageView) layoutView.findViewById(R.id.base_loading_icon);
            messageView = (TextView) layoutView.findViewById(R.id.base_loading_text);
            buttonView = (TextView) layoutView.findViewById(R.id.base_loading_button);
            layoutView.setVisibility(View.GONE);
            container.addView(layoutView);
        }

        /**
         * 显示在最上层，并让出页面自己的标题栏
         */
        private void show(int newState) {
            ensureView();
            state = newState;
            // bringToFront keeps the overlay above views added to the container after it.
            layoutView.bringToFront();
            layoutView.setVisibility(View.VISIBLE);
            if (topAnchor != null) {
                // Posted so the anchor and the container have been laid out and their window
                // positions are known.
                layoutView.post(new Runnable() {
                    @Override
                    public void run() {
                        placeBelowAnchor();
                    }
                });
            }
        }

        private void placeBelowAnchor() {
            if (layoutView == null || topAnchor == null || topAnchor.getVisibility() != View.VISIBLE) {
                return;
            }
            int[] anchorLocation = new int[2];
            int[] containerLocation = new int[2];
            topAnchor.getLocationInWindow(anchorLocation);
            container.getLocationInWindow(containerLocation);
            // Distance from the container's top to the anchor's bottom, e.g. anchor at y 80 with
            // height 120 and container at y 80 gives 120.
            int top = anchorLocation[1] + topAnchor.getHeight() - containerLocation[1];
            ViewGroup.LayoutParams lp = layoutView.getLayoutParams();
            // Only a positive offset that differs from the current margin is applied, so repeated
            // shows don't request layout again; an anchor at or above the container's top leaves
            // the margin unchanged.
            if (top > 0 && lp instanceof ViewGroup.MarginLayoutParams
                    && ((ViewGroup.MarginLayoutParams) lp).topMargin != top) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
                layoutView.setLayoutParams(lp);
            }
        }

        /**
         * A Drawable wins over a resource id and with neither the icon is hidden; an empty button
         * text hides the button and drops its listener.
         */
        private void bind(boolean loading, Drawable icon, int iconRes, String message, String button,
                          View.OnClickListener buttonListener) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            } else if (iconRes != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconRes);
            } else {
                iconView.setVisibility(View.GONE);
            }
            messageView.setText(message);
            if (TextUtils.isEmpty(button)) {
                buttonView.setVisibility(View.GONE);
                buttonView.setOnClickListener(null);
            } else {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(button);
                buttonView.setOnClickListener(buttonListener);
            }
        }

        @Override
        public void loading() {
            show(STATE_LOADING);
            bind(true, null, 0, context.getString(R.string.base_views_loading), null, null);
        }

        @Override
        public void showEmpty() {
            showEmpty(null, emptyMessage);
        }

        @Override
        public void showEmpty(String alert) {
            showEmpty(null, alert);
        }

        @Override
        public void showEmpty(Drawable icon, String alert) {
            show(STATE_EMPTY);
            String message = TextUtils.isEmpty(alert) ? context.getString(R.string.base_views_empty) : alert;
            // A given icon replaces the default empty image; the button shows only if
            // setEmptyMessage supplied button text.
            bind(false, icon, icon == null ? R.drawable.base_loading_empty : 0, message, emptyButtonText,
                    emptyClickListener);
        }

        @Override
        public void showFailed() {
            showFailed(null);
        }

        @Override
        public void showFailed(String info) {
            show(STATE_FAILED);
            String message = TextUtils.isEmpty(info) ? context.getString(R.string.base_views_failed) : info;
            // The retry button appears only when a refresh listener was set.
            bind(false, null, R.drawable.base_loading_failed, message,
                    refreshClickListener == null ? null : context.getString(R.string.base_views_retry),
                    refreshClickListener);
        }

        @Override
        public void showNoNet() {
            show(STATE_FAILED);
            // Shares the failed state, icon and retry button, so isLoadingEmpty is false and
            // isLoadingViewShow is true.
            bind(false, null, R.drawable.base_loading_failed, context.getString(R.string.base_views_no_net),
                    refreshClickListener == null ? null : context.getString(R.string.base_views_retry),
                    refreshClickListener);
        }

        @Override
        public void dismiss() {
            // Hides without removing; the next show reuses the same view.
            state = STATE_DISMISS;
            if (layoutView != null) {
                layoutView.setVisibility(View.GONE);
            }
        }

        @Override
        public View getLayoutView() {
            ensureView();
            return layoutView;
        }

        /**
         * @param tag  空页面的提示
         * @param info 空页面按钮的文字，为空时不显示按钮
         */
        @Override
        public void setEmptyMessage(String tag, String info) {
            this.emptyMessage = tag;
            this.emptyButtonText = info;
        }

        @Override
        public void setOnRefreshClickListener(View.OnClickListener l) {
            this.refreshClickListener = l;
        }

        @Override
        public void setOnEmptyClickListener(View.OnClickListener l) {
            this.emptyClickListener = l;
        }

        @Override
        public boolean isLoading() {
            return state == STATE_LOADING;
        }

        @Override
        public boolean isLoadingViewShow() {
            return state != STATE_DISMISS;
        }

        @Override
        public boolean isLoadingEmpty() {
            return state == STATE_EMPTY;
        }
    }

    /**
     * 拍照、从相册选图（可裁剪）。页面（BaseActivity 或 BaseFragment）通过 {@link #getTakePhoto()}
     * 交给 TakePhotoUtil，得到的图片存到应用的缓存目录，路径交给页面的 onGetPhoto。
     * 裁剪在应用内完成：按 CropOptions 的比例居中截取，再缩放到 outputX × outputY。
     */
    public static class TakePhotoHandler implements ITakePhoto {

        /**
         * Request codes recognised by onActivityResult; any other code is left to the page.
         */
        private static final int REQUEST_CAPTURE = 0x7201;
        private static final int REQUEST_PICK = 0x7202;
        private static final int REQUEST_PICK_MULTIPLE = 0x7203;
        private static final String STATE_OUT = "take_photo_out";
        private static final String STATE_CROP = "take_photo_crop";

        private final Activity activity;
        private final Fragment fragment;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Target file for capture and single pick, kept in saved state so a recreated activity can
         * still find it.
         */
        private Uri outUri;
        private CropOptions cropOptions;
        /**
         * Maximum number of images kept from a multiple pick; 0 or less keeps all of them.
         */
        private int multipleLimit;

        /**
         * @param activity 页面所在的 Activity
         * @param fragment 页面是 Fragment 时传入（结果回到 Fragment），否则为 null
         */
        public TakePhotoHandler(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public ITakePhoto getTakePhoto() {
            return this;
        }

        /**
         * Prefers the fragment's context while it has one, else the activity.
         */
        private Context context() {
            if (fragment != null && fragment.getContext() != null) {
                return fragment.getContext();
            }
            return activity;
        }

        /**
         * Started from the fragment when one was given, so the result comes back through its
         * onActivityResult; with no app for the intent the error is logged and nothing else
         * happens.
         */
        private void start(Intent intent, int requestCode) {
            try {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPickFromCapture(Uri outPutUri) {
            capture(outPutUri, null);
        }

        @Override
        public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
            capture(outPutUri, options);
        }

        private void capture(Uri out, CropOptions options) {
            outUri = out;
            cropOptions = options;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri shared = shareableUri(out);
            // 没有可共享的地址时（Android 7.0 以上不能直接交出 file:// 地址）相机只返回缩略图
            if (shared != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, shared);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            start(intent, REQUEST_CAPTURE);
        }

        @Override
        public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
            outUri = outPutUri;
            cropOptions = options;
            // The picked image is copied into outUri's file when the result arrives, then cropped.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            start(intent, REQUEST_PICK);
        }

        @Override
        public void onPickMultiple(int limit) {
            multipleLimit = limit;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // EXTRA_ALLOW_MULTIPLE exists from API 18 on; a limit of 1 or less asks for a single
            // image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
            }
            start(intent, REQUEST_PICK_MULTIPLE);
        }

        /**
         * 应用声明了 FileProvider（authority 为 包名.fileprovider）时用 content:// 地址，
         * Android 7.0 以下直接用 file:// 地址，否则为 null
         */
        private Uri shareableUri(Uri fileUri) {
            Context context = context();
            File file = new File(fileUri.getPath());
            String authority = context.getPackageName() + ".fileprovider";
            PackageManager pm = context.getPackageManager();
            // resolveContentProvider checks that a provider with this authority is declared before
            // getUriForFile, which throws IllegalArgumentException for a file outside the
            // provider's configured paths.
            if (pm != null && pm.resolveContentProvider(authority, 0) != null) {
                try {
                    return FileProvider.getUriForFile(context, authority, file);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return fileUri;
            }
            return null;
        }

        /**
         * @return 是否是拍照、选图的结果
         */
        public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
            if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_PICK_MULTIPLE) {
                return false;
            }
            // Cancelled results are still claimed, so they never reach the image page handling,
            // but nothing is delivered.
            if (resultCode != Activity.RESULT_OK) {
                return true;
            }
            // Application context and copies of the fields are taken on the main thread, so the
            // worker holds no page context and is unaffected by a later request changing the
            // fields.
            final Context context = context().getApplicationContext();
            final Uri out = outUri;
            final CropOptions options = cropOptions;
            final int limit = multipleLimit;
            // Copying, decoding and cropping run on a separate thread to keep disk and bitmap work
            // off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<String> paths = new ArrayList<>();
                    try {
                        if (requestCode == REQUEST_CAPTURE) {
                            File file = out == null ? null : new File(out.getPath());
                            // When the camera wrote nothing to the output file, the small Bitmap
                            // it returned in the data extra is saved there instead.
                            if (file != null && (!file.exists() || file.length() == 0) && data != null
                                    && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                                saveBitmap((Bitmap) data.getExtras().get("data"), file);
                            }
                            if (file != null && file.exists() && file.length() > 0) {
                                paths.add(crop(file, options));
                            }
                        } else if (requestCode == REQUEST_PICK) {
                            if (out != null && data != null && data.getData() != null) {
                                File file = new File(out.getPath());
                                copy(context, data.getData(), file);
                                paths.add(crop(file, options));
                            }
                        } else {
                            // Each picked image is copied to a new cache file and used uncropped;
                            // with a limit of 2 and five picks only the first two are kept.
                            for (Uri uri : pickedUris(data)) {
                                if (limit > 0 && paths.size() >= limit) {
                                    break;
                                }
                                File file = newCacheFile(context, paths.size());
                                copy(context, uri, file);
                                paths.add(file.getAbsolutePath());
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        // An exception ends the work early but the paths gathered so far are still
                        // delivered.
                        e.printStackTrace();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(paths);
                        }
                    });
                }
            }).start();
            return true;
        }

        private void deliver(List<String> paths) {
            // An empty list delivers nothing, so a cancelled or failed pick produces no onGetPhoto
            // call.
            if (paths.isEmpty()) {
                return;
            }
            if (fragment != null) {
                // Skips a fragment that is no longer added, or an activity that is finishing,
                // since either may have happened while the worker ran.
                if (fragment instanceof ITakePhoto.Receiver && fragment.isAdded()) {
                    ((ITakePhoto.Receiver) fragment).onGetPhoto(paths);
                }
            } else if (activity instanceof ITakePhoto.Receiver && !activity.isFinishing()) {
                ((ITakePhoto.Receiver) activity).onGetPhoto(paths);
            }
        }

        private static List<Uri> pickedUris(Intent data) {
            List<Uri> uris = new ArrayList<>();
            if (data == null) {
                return uris;
            }
            // ClipData carries several picks from API 16; otherwise, or when absent, the single
            // getData Uri is used.
            ClipData clipData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? data.getClipData() : null;
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    if (clipData.getItemAt(i).getUri() != null) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            return uris;
        }

        private static File newCacheFile(Context context, int index) {
            // External cache first, internal cache when it is unavailable.
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            File dir = new File(base, "takephoto");
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // The index keeps names apart for files made in the same millisecond, e.g.
            // millis_0.jpg and millis_1.jpg.
            return new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        }

        private static void copy(Context context, Uri source, File target) throws IOException {
            // A file Uri pointing at the target itself is skipped, because opening the output
            // stream would truncate the file before it was read.
            if ("file".equals(source.getScheme()) && target.getAbsolutePath().equals(source.getPath())) {
                return;
            }
            InputStream in = context.getContentResolver().openInputStream(source);
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            OutputStream os;
            try {
                os = new FileOutputStream(target);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            } finally {
                in.close();
                os.close();
            }
        }

        private static void saveBitmap(Bitmap bitmap, File target) throws IOException {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            OutputStream os = new FileOutputStream(target);
            try {
                // Always written as JPEG at quality 90, whatever the source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
        }

        /**
         * 按比例居中截取并缩放，结果写回同一个文件；没有裁剪参数或图片读不出时原样返回
         */
        private static String crop(File file, CropOptions options) throws IOException {
            if (options == null) {
                return file.getAbsolutePath();
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A bounds-only decode reads the size without loading pixels; a size of 0 or less
            // means the file is not a readable image.
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return file.getAbsolutePath();
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = 1;
            // Doubles the sample size while the longer side divided by twice the sample is still
            // at least 2048, e.g. 6000 px: 6000/2 = 3000 so sample 2, then 6000/4 = 1500 stops,
            // decoding at 3000 px.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (decode.inSampleSize * 2) >= 2048) {
                decode.inSampleSize *= 2;
            }
            Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
            if (source == null) {
                return file.getAbsolutePath();
            }
            int width = source.getWidth();
            int height = source.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            if (options.getAspectX() > 0 && options.getAspectY() > 0) {
                // Ratios are compared by cross-multiplying in long; an image wider than the aspect
                // loses width, a taller one loses height. E.g. 3000x2000 at 1:1: 3000 > 2000, so
                // the width becomes 2000 and the crop starts at x 500.
                if ((long) width * options.getAspectY() > (long) height * options.getAspectX()) {
                    cropWidth = height * options.getAspectX() / options.getAspectY();
                } else {
                    cropHeight = width * options.getAspectY() / options.getAspectX();
                }
            }
            // createBitmap rejects a zero width or height, which integer division can produce for
            // extreme aspects.
            Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    Math.max(1, cropWidth), Math.max(1, cropHeight));
            int outWidth = options.getOutputX();
            int outHeight = options.getOutputY();
            // With only one output side given, the other keeps the crop's ratio, e.g. outputX 400
            // on a 2000x1000 crop gives height 200.
            if (outWidth > 0 && outHeight <= 0) {
                outHeight = cropped.getHeight() * outWidth / cropped.getWidth();
            } else if (outHeight > 0 && outWidth <= 0) {
                outWidth = cropped.getWidth() * outHeight / cropped.getHeight();
            }
            Bitmap result = cropped;
            if (outWidth > 0 && outHeight > 0) {
                result = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
            }
            // Written over the same file, so the returned path equals the input path.
            saveBitmap(result, file);
            return file.getAbsolutePath();
        }

        /**
         * Saves the capture target and crop settings under STATE_OUT and STATE_CROP;
         * onRestoreInstanceState reads them back.
         */
        public void onSaveInstanceState(Bundle outState) {
            if (outUri != null) {
                outState.putString(STATE_OUT, outUri.toString());
            }
            if (cropOptions != null) {
                outState.putSerializable(STATE_CROP, cropOptions);
            }
        }

        public void onRestoreInstanceState(Bundle savedInstanceState) {
            if (savedInstanceState == null) {
                return;
            }
            String out = savedInstanceState.getString(STATE_OUT);
            if (out != null) {
                outUri = Uri.parse(out);
            }
            // The type check leaves the current settings when the key is missing or holds
            // something else.
            Object crop = savedInstanceState.getSerializable(STATE_CROP);
            if (crop instanceof CropOptions) {
                cropOptions = (CropOptions) crop;
            }
        }
    }
}
