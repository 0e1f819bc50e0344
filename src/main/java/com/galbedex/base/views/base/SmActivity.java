package com.galbedex.base.views.base;


public class SmActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {
}
