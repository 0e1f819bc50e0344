package com.galbedex.base.views.widget;


public class NotifyFragmentPagerAdapter {
}
