package com.galbedex.base.presenter;

import com.galbedex.base.views.impl.IBaseListView;

/**
 * 列表界面（BaseListActivity / BaseListFragment）的 presenter：绑定的是 IBaseListView，
 * 由 PresenterManager 的列表池管理（getListPresenter）。
 */
public abstract class BaseListPresenter<V extends IBaseListView> extends BasePresenter<V> {
}
