package com.galbedex.base.views.impl;

/**
 * 界面对请求结果的最基本回调：请求结束、失败、没有网络。
 * ResultUICallback / OkHttpUICallBack 绑定的对象是 IView 时按这些方法通知界面。
 */
public interface IView {

    /**
     * 一次请求结束（成功或失败之后都会调用）
     */
    void onLoadDataCompleted(boolean isCompleted);

    /**
     * 请求失败（没有网络的情况走 {@link #showNoNetWork()}）
     */
    void onLoadDataFailed(Throwable e);

    /**
     * 连接不上服务器
     */
    void showNoNetWork();
}
