package com.galbedex.base.views.base;


public abstract class BaseListFragment<P extends com.galbedex.base.presenter.BaseListPresenter> extends BaseFragment<P> implements com.galbedex.base.views.impl.IBaseListView {
}
