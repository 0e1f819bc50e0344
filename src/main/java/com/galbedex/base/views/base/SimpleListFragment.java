package com.galbedex.base.views.base;


public abstract class SimpleListFragment<P extends com.galbedex.base.presenter.BaseListPresenter> extends BaseListFragment<P> {
}
