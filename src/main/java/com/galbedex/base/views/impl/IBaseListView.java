package com.galbedex.base.views.impl;


public interface IBaseListView extends IBaseView {
}
