package com.galbedex.base.views.impl;


public interface IView {
}
