/*
 * Rx observer for list screens that adds error feedback and completion signals on top of
 * SimpleSubscriber. Both onError and onComplete call super first. That clears the list's in-flight
 * flag and closes the loading dialog before the view hears about the result. Both then finish by
 * telling the view that loading is done.
 */
package com.galbedex.base.model.net.callback;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.base.views.impl.IView;

import java.net.ConnectException;

/**
 * 列表界面的默认 Rx 回调，与 OkHttpListUICallBack 的处理一致：
 * <p>
 * 出错时默认 Toast 出错误提示（{@link #unShowDefaultMessage()} 关闭），没有 Context 时只记日志；
 * 绑定对象是 {@link IBaseListView} 时调用 onGetDataListFailed，其他 {@link IView} 按 ResultUICallback 处理；
 * 请求结束（成功或失败）后调用 onLoadDataCompleted(true)。
 * 类型参数就是 onNext 收到的类型，列表写成 ResultListUICallback&lt;List&lt;X&gt;&gt;。
 *
 * @param <T> 请求结果的类型
 */
public class ResultListUICallback<T> extends SimpleSubscriber<T> {

    /**
     * Starts true and is only ever cleared, by unShowDefaultMessage; nothing turns the Toast back
     * on.
     */
    private boolean showDefaultMessage = true;

    public ResultListUICallback() {
        super();
    }

    /**
     * @param viewOrContext activity、fragment 或 view（IBaseListView），也可以是 Context
     */
    public ResultListUICallback(Object viewOrContext) {
        super(viewOrContext);
    }

    public ResultListUICallback(Object viewOrContext, boolean showLoadingDialog) {
        super(viewOrContext, showLoadingDialog);
    }

    public ResultListUICallback(Object viewOrContext, boolean showLoadingDialog, boolean cancelable) {
        super(viewOrContext, showLoadingDialog, cancelable);
    }

    /**
     * 设置不需要默认的错误提示
     */
    public ResultListUICallback<T> unShowDefaultMessage() {
        showDefaultMessage = false;
        return this;
    }

    /**
     * Re-declared to return this subclass, so a chain such as
     * setDialogMessage(...).unShowDefaultMessage() still compiles.
     */
    @Override
    public ResultListUICallback<T> setDialogMessage(String message) {
        super.setDialogMessage(message);
        return this;
    }

    @Override
    public ResultListUICallback<T> setLoadingDialogMessage(String message) {
        super.setLoadingDialogMessage(message);
        return this;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (showDefaultMessage) {
            // The text comes from HttpStringUtil.catchTheError, while ResultUICallback uses
            // ExceptionUtl for the same job.
            ResultUICallback.showMessage(contextOf(getBindLifeObject()), HttpStringUtil.catchTheError(e));
        }
        Object view = getBindLifeObject();
        // Tested before IView, so an object that is both gets only the list branch and never
        // showNoNetWork.
        if (view instanceof IBaseListView) {
            ((IBaseListView) view).onGetDataListFailed(e);
            ((IBaseListView) view).onLoadDataCompleted(true);
        } else if (view instanceof IView) {
            // Only ConnectException counts as no network; a timeout or any other error goes to
            // onLoadDataFailed.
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
        if (view instanceof IBaseListView) {
            ((IBaseListView) view).onLoadDataCompleted(true);
        } else if (view instanceof IView) {
            ((IView) view).onLoadDataCompleted(true);
        }
    }
}
