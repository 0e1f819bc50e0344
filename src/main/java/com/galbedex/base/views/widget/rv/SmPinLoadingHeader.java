package com.galbedex.base.views.widget.rv;


public class SmPinLoadingHeader {
}
