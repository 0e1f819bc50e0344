package com.galbedex.base.views.impl;


public interface IBaseAdapterImpl<A, D> {
}
