package com.galbedex.base.views.base;


public abstract class BaseFragment<P extends com.galbedex.base.presenter.BasePresenter> extends com.trello.rxlifecycle2.components.support.RxFragment implements com.galbedex.base.views.impl.IBaseView, com.galbedex.base.views.impl.IView {
}
