/*
 * Base Observer that manages one subscription's loading dialog and, for lists, its in-flight
 * state. onSubscribe opens the dialog and, for an IBaseListView, records the Disposable and sets
 * out. onError and onComplete both clear out and close the dialog. isOut combines out with the
 * Disposable's own state, so a cancelled request stops counting. contextOf and isMainThread are
 * package-level helpers that the two UI callbacks reuse.
 */
package com.galbedex.base.model.net.callback;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 网络请求和 Rx 流的默认 Observer：各个回调方法默认什么都不做，按需要覆盖。
 * <p>
 * 构造时传入的 activity、fragment 或 view 就是 {@link #getBindLifeObject()}，
 * RetrofitManager.rxTransformer 用它绑定生命周期（RxAppCompatActivity 到 DESTROY，RxFragment 到 DESTROY_VIEW）。
 * showLoadingDialog 为 true（或设置了 {@link #setDialogMessage(String)}）时，订阅开始就显示一个 SmProgressDialog，
 * 结束或出错时关闭；cancelable 决定返回键能否取消它，取消对话框同时取消这次请求。
 * 绑定对象是列表（{@link IBaseListView}）时，订阅开始就告诉它（onListRequestOut）：请求没有回答之前列表不加载下一页。
 * SimpleSubscriber 自己不提示错误，默认的错误提示和界面状态由 ResultUICallback、ResultListUICallback 处理。
 *
 * @param <T> 结果的类型
 */
public class SimpleSubscriber<T> implements Observer<T> {

    /**
     * May be null, a Context, a Fragment of either kind, or a view interface object; everything
     * else here branches on its runtime type.
     */
    private final Object bindLifeObject;
    /**
     * Not final because setDialogMessage turns it on after construction; it has effect only if set
     * before onSubscribe.
     */
    private boolean showLoadingDialog;
    private final boolean cancelable;
    private String dialogMessage;
    /**
     * The open dialog, or null; it is cleared before dismissing, so a second dismiss call does
     * nothing.
     */
    private SmProgressDialog loadingDialog;
    /**
     * Assigned only for an IBaseListView in onSubscribe; it stays null otherwise.
     */
    private Disposable request;
    private boolean out;

    /**
     * No bound object: no dialog, no list tracking and no Context for messages.
     */
    public SimpleSubscriber() {
        this(null, false, true);
    }

    /**
     * @param viewOrContext activity、fragment（support 包）或者由它们实现的 view，也可以是 Context
     */
    public SimpleSubscriber(Object viewOrContext) {
        this(viewOrContext, false, true);
    }

    public SimpleSubscriber(Object viewOrContext, boolean showLoadingDialog) {
        this(viewOrContext, showLoadingDialog, true);
    }

    /**
     * @param showLoadingDialog 请求期间是否显示加载对话框
     * @param cancelable        加载对话框能否被返回键取消（取消即放弃这次请求）
     */
    public SimpleSubscriber(Object viewOrContext, boolean showLoadingDialog, boolean cancelable) {
        this.bindLifeObject = viewOrContext;
        this.showLoadingDialog = showLoadingDialog;
        this.cancelable = cancelable;
    }

    /**
     * 绑定生命周期的对象，就是构造时传入的 activity、fragment 或 view
     */
    public Object getBindLifeObject() {
        return bindLifeObject;
    }

    /**
     * 设置加载对话框的提示文字，并在请求期间显示它
     */
    public SimpleSubscriber<T> setDialogMessage(String message) {
        this.dialogMessage = message;
        this.showLoadingDialog = true;
        return this;
    }

    /**
     * 同 {@link #setDialogMessage(String)}
     */
    public SimpleSubscriber<T> setLoadingDialogMessage(String message) {
        return setDialogMessage(message);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoadingDialog) {
            showLoadingDialog(d);
        }
        if (bindLifeObject instanceof IBaseListView) {
            request = d;
            out = true;
            ((IBaseListView) bindLifeObject).onListRequestOut(this);
        }
    }

    /**
     * 请求已经发出，还没有回答，也没有取消
     */
    public boolean isOut() {
        // out is only set together with request, so request is never read while it is still null.
        return out && !request.isDisposed();
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // Cleared first so the list stops treating this request as pending.
        out = false;
        dismissLoadingDialog();
        Logger.d("request failed: " + e);
    }

    @Override
    public void onComplete() {
        out = false;
        dismissLoadingDialog();
    }

    /**
     * 从绑定对象取得 Context：Context 本身，或者 fragment 所在的 activity；取不到时为 null
     */
    static Context contextOf(Object object) {
        // Checked first, so an Activity passes straight through.
        if (object instanceof Context) {
            return (Context) object;
        }
        // getActivity returns null once the fragment is detached, and that null is passed on.
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        }
        return null;
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void showLoadingDialog(Disposable d) {
        // 对话框只能在主线程创建；订阅不在主线程时不显示
        Context context = contextOf(bindLifeObject);
        // loadingDialog != null keeps a second onSubscribe on the same instance from opening
        // another dialog.
        if (context == null || !isMainThread() || loadingDialog != null) {
            return;
        }
        // A finishing Activity can no longer add a window, so no dialog is shown for it.
        if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) {
            return;
        }
        SmProgressDialog.Builder builder = new SmProgressDialog.Builder(context)
                .setCancelable(cancelable)
                .setSubscription(d);
        if (dialogMessage != null) {
            builder.setMessage(dialogMessage);
        }
        // show() returns the dialog it opened; keeping it lets dismissLoadingDialog close it
        // later.
        loadingDialog = builder.show();
    }

    private void dismissLoadingDialog() {
        final SmProgressDialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 所在的 activity 已经销毁，窗口已不存在
            Logger.d(e.getMessage());
        }
    }
}
