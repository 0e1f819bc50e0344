package com.galbedex.base.presenter;

import com.galbedex.base.views.impl.IBaseListView;
public abstract class BaseListPresenter<V extends IBaseListView> extends BasePresenter<V> {
}
