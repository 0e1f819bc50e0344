/*
 * A ViewPager whose touch handling is switched off by one flag, while setCurrentItem keeps
 * working.
 */
package com.galbedex.base.views.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动翻页的 ViewPager（{@link #setNoScroll(boolean)}），禁止时只能用 setCurrentItem 切换。
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param noScroll true 时不能滑动翻页
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While blocked, the touch is reported as unhandled, so no drag starts.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while blocked leaves touches to the children of the current page.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
