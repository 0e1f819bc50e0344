package com.galbedex.base.views.base;


public abstract class BaseListActivity<P extends com.galbedex.base.presenter.BaseListPresenter> extends BaseActivity<P> implements com.galbedex.base.views.impl.IBaseListView {
}
