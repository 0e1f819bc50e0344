package com.galbedex.base.views.impl;

/**
 * 列表界面：分页加载、下拉刷新，由 BaseListActivity / BaseListFragment 实现。
 */
public interface IBaseListView extends IBaseView {

    /**
     * 获取列表数据失败（第一页失败显示失败/空页面，之后的页显示在列表底部）
     */
    void onGetDataListFailed(Throwable e);
}
