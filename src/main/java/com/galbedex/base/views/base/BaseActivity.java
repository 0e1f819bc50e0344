package com.galbedex.base.views.base;


public abstract class BaseActivity<P extends com.galbedex.base.presenter.BasePresenter> extends SmActivity implements com.galbedex.base.views.impl.IBaseView, com.galbedex.base.views.impl.IView {
}
