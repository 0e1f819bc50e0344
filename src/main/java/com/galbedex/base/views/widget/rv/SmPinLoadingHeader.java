/*
 * Acts as a PtrFrameLayout header with no content of its own. It forces its height from a
 * dimension and uses the pull distance to scale a header view inside the list. onUIPositionChange
 * passes the current offset to scaleHeader, and onUIReset scales back to 1; the other callbacks do
 * nothing. Nothing scales until setHeaderLayoutView has been called.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galbedex.base.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 透明的下拉刷新头部：下拉时不显示自己的控件，而是把列表顶部的头图（setHeaderLayoutView）
 * 从底边向上放大，填满下拉出来的空白；列表（setScrollView）不在顶部时不放大。
 * 刷新的提示由页面自己在子类里处理。
 */
public class SmPinLoadingHeader extends FrameLayout implements PtrUIHandler {

    private RecyclerView scrollView;
    private View headerLayoutView;

    public SmPinLoadingHeader(Context context) {
        this(context, null);
    }

    public SmPinLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 头图所在的列表
     */
    public void setScrollView(RecyclerView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * 下拉时放大的头图
     */
    public void setHeaderLayoutView(View headerLayoutView) {
        this.headerLayoutView = headerLayoutView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at sm_pin_loading_header_height, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                getResources().getDimensionPixelSize(R.dimen.sm_pin_loading_header_height), MeasureSpec.EXACTLY));
    }

    private void scaleHeader(int offset) {
        // Skipped until the header view is set and laid out, which also keeps the division below
        // away from zero.
        if (headerLayoutView == null || headerLayoutView.getHeight() == 0) {
            return;
        }
        // While the list is not at its top a downward pull is ignored, so the header keeps scale
        // 1.
        if (offset > 0 && scrollView != null && scrollView.canScrollVertically(-1)) {
            offset = 0;
        }
        // The scale grows by the pull divided by the header height: a 300 px header pulled 150 px
        // gets 1.5, and negative offsets give 1.
        float scale = 1f + Math.max(0, offset) / (float) headerLayoutView.getHeight();
        // With the pivot at the bottom centre the view grows upward and evenly to both sides.
        headerLayoutView.setPivotX(headerLayoutView.getWidth() / 2f);
        headerLayoutView.setPivotY(headerLayoutView.getHeight());
        headerLayoutView.setScaleX(scale);
        headerLayoutView.setScaleY(scale);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        scaleHeader(0);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        scaleHeader(indicator.getCurrentPosY());
    }
}
