package com.galbedex.base.views.base;


public abstract class SimpleBaseListActivity<P extends com.galbedex.base.presenter.BaseListPresenter> extends BaseListActivity<P> {
}
