/*
 * Implements the PtrFrameLayout header callbacks with an icon and a label inflated from
 * ptr_sm_loading_header. While the user pulls, onUIPositionChange turns the icon in step with the
 * pull distance and switches the label once the refresh offset is passed. onUIRefreshBegin spins
 * the icon endlessly with one shared ValueAnimator, which onUIRefreshComplete and onUIReset
 * cancel. onUIReset also returns the icon to 0 degrees.
 */
package com.galbedex.base.views.widget.rv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新的头部：图标随下拉转动，文字提示“下拉刷新/释放刷新/正在刷新/刷新完成”，刷新时图标一直转。
 */
public class PtrSmLoadingHeader extends FrameLayout implements PtrUIHandler {

    private ImageView iconView;
    private TextView textView;
    /**
     * Created on the first refresh and reused afterwards; it is null until then, which stopRotate
     * checks for.
     */
    private ValueAnimator rotateAnimator;

    public PtrSmLoadingHeader(Context context) {
        this(context, null);
    }

    public PtrSmLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ptr_sm_loading_header, this, true);
        iconView = (ImageView) findViewById(R.id.ptr_sm_loading_icon);
        textView = (TextView) findViewById(R.id.ptr_sm_loading_text);
    }

    private void stopRotate() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopRotate();
        iconView.setRotation(0);
        textView.setText(R.string.ptr_sm_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        textView.setText(R.string.ptr_sm_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        textView.setText(R.string.ptr_sm_refreshing);
        if (rotateAnimator == null) {
            // Each turn from 0 to 359 degrees takes 800 ms at constant speed and repeats until the
            // animator is cancelled.
            rotateAnimator = ValueAnimator.ofFloat(0f, 359f);
            rotateAnimator.setDuration(800);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    iconView.setRotation((float) animation.getAnimatedValue());
                }
            });
        }
        rotateAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopRotate();
        // Cancelling leaves the icon at whatever angle it had reached; only onUIReset puts it back
        // to 0.
        textView.setText(R.string.ptr_sm_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only the pull phase drives the icon here; during a refresh the animator sets the
        // rotation.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE) {
            return;
        }
        // Clamped to at least 1 so a header height of 0, before measurement, cannot cause a
        // division by zero. A pull of 50 px on a 100 px header turns the icon 180 degrees.
        int headerHeight = Math.max(1, indicator.getHeaderHeight());
        iconView.setRotation(360f * indicator.getCurrentPosY() / headerHeight);
        // The label follows the release threshold only while a finger is down.
        if (isUnderTouch) {
            textView.setText(indicator.isOverOffsetToRefresh() ? R.string.ptr_sm_release : R.string.ptr_sm_pull_down);
        }
    }
}
