package com.galbedex.base.views.widget.simplelistener;


public class SimpleTextWatcher {
}
