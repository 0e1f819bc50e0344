/*
 * Rx observer for single-object screens that puts a default error Toast and view-state updates on
 * top of SimpleSubscriber. Its static showMessage is shared with ResultListUICallback. onError and
 * onComplete run the base class first, so the loading dialog is gone before the view reacts. A
 * bound object that is not an IView still gets the Toast when a Context can be found, but it gets
 * no state calls.
 */
package com.galbedex.base.model.net.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galbedex.base.views.impl.IView;
import com.galbedex.net.tool.ExceptionUtl;
import com.orhanobut.logger.Logger;

import java.net.ConnectException;

/**
 * 界面的默认 Rx 回调（请求结果是一个对象），与 OkHttpUICallBack 的处理一致：
 * <p>
 * 出错时默认 Toast 出错误提示（{@link #unShowDefaultMessage()} 关闭），没有 Context 时只记日志；
 * 绑定对象是 {@link IView} 时，网络连接失败调用 showNoNetWork，其他错误调用 onLoadDataFailed，
 * 请求结束（成功或失败）后调用 onLoadDataCompleted(true)。
 * 覆盖 onNext、onError、onComplete 时先调用 super。
 *
 * @param <T> 请求结果的类型
 */
public class ResultUICallback<T> extends SimpleSubscriber<T> {

    /**
     * Cleared once by unShowDefaultMessage and never set back.
     */
    private boolean showDefaultMessage = true;

    public ResultUICallback() {
        super();
    }

    /**
     * @param viewOrContext activity、fragment 或 view（IView），也可以是 Context
     */
    public ResultUICallback(Object viewOrContext) {
        super(viewOrContext);
    }

    /**
     * @param showLoadingDialog 请求期间是否显示加载对话框
     */
    public ResultUICallback(Object viewOrContext, boolean showLoadingDialog) {
        super(viewOrContext, showLoadingDialog);
    }

    /**
     * @param showLoadingDialog 请求期间是否显示加载对话框
     * @param cancelable        加载对话框能否被返回键取消
     */
    public ResultUICallback(Object viewOrContext, boolean showLoadingDialog, boolean cancelable) {
        super(viewOrContext, showLoadingDialog, cancelable);
    }

    /**
     * 设置不需要默认的错误提示
     */
    public ResultUICallback<T> unShowDefaultMessage() {
        showDefaultMessage = false;
        return this;
    }

    /**
     * Covariant override that keeps the chain typed as ResultUICallback.
     */
    @Override
    public ResultUICallback<T> setDialogMessage(String message) {
        super.setDialogMessage(message);
        return this;
    }

    @Override
    public ResultUICallback<T> setLoadingDialogMessage(String message) {
        super.setLoadingDialogMessage(message);
        return this;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (showDefaultMessage) {
            // contextOf yields null for a plain view object, so the Toast appears only when an
            // Activity, a Fragment or another Context is bound; otherwise the text is just logged.
            showMessage(contextOf(getBindLifeObject()), ExceptionUtl.catchTheError(e));
        }
        Object view = getBindLifeObject();
        if (view instanceof IView) {
            if (e instanceof ConnectException) {
                ((IView) view).showNoNetWork();
            } else {
                ((IView) view).onLoadDataFailed(e);
            }
            ((IView) view).onLoadDataCompleted(true);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        Object view = getBindLifeObject();
        if (view instanceof IView) {
            ((IView) view).onLoadDataCompleted(true);
        }
    }

    /**
     * Toast 只能在主线程显示；没有 Context 时只记日志
     */
    static void showMessage(final Context context, final String text) {
        if (context == null) {
            Logger.d(text);
            return;
        }
        // Observers may be called on a background thread, so off the main thread the Toast is
        // posted to the main looper instead of being created here.
        if (isMainThread()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // A new Handler is made on each call; context and text are final so the Runnable can
            // capture them.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
