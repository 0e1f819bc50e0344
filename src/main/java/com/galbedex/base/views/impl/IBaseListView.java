package com.galbedex.base.views.impl;

import com.galbedex.base.model.net.callback.SimpleSubscriber;

/**
 * 列表界面：分页加载、下拉刷新，由 BaseListActivity / BaseListFragment 实现。
 */
public interface IBaseListView extends IBaseView {

    /**
     * 获取列表数据失败（第一页失败显示失败/空页面，之后的页显示在列表底部）
     */
    void onGetDataListFailed(Throwable e);

    /**
     * 这个列表的一个请求发出了：它没有回答之前不加载下一页（比如先显示缓存、第一页还在请求时）。
     * 不自己分页的界面不用管它
     */
    default void onListRequestOut(SimpleSubscriber<?> request) {
    }
}
