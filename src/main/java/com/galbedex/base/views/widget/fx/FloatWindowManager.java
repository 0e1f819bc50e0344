package com.galbedex.base.views.widget.fx;


public class FloatWindowManager {
}
