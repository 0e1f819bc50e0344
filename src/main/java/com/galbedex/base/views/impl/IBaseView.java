package com.galbedex.base.views.impl;

/**
 * Presenter 绑定的界面。数据先从缓存取出时，界面通过 {@link #onLoadCacheSuccess()} 决定是否显示缓存数据。
 */
public interface IBaseView extends IView {

    /**
     * 缓存数据已经取到。
     *
     * @return true 表示界面还没有拿到网络数据，可以显示缓存；false 表示网络数据已经显示，缓存应丢弃
     */
    boolean onLoadCacheSuccess();
}
