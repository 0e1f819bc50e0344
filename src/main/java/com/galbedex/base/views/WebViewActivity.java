package com.galbedex.base.views;


public class WebViewActivity extends com.galbedex.base.views.base.BaseActivity {
}
