/*
 * An ImageView that can force its height to equal its measured width, switchable at runtime
 * through setHeightType.
 */
package com.galbedex.base.views.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 高度方式由 {@link HeightType} 决定：TYPE_1_1 时高度等于宽度（正方形），
 * TYPE_WARP_CONTENT 时按布局参数（由图片比例算出）显示。
 */
public class SquareImageView extends AppCompatImageView {

    public enum HeightType {
        TYPE_1_1,
        TYPE_WARP_CONTENT
    }

    /**
     * Defaults to square, so views inflated without a call to setHeightType are square.
     */
    private HeightType heightType = HeightType.TYPE_1_1;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeightType(HeightType heightType) {
        if (this.heightType != heightType) {
            this.heightType = heightType;
            // Requests a relayout only on an actual change, since the type affects measurement.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightType == HeightType.TYPE_1_1) {
            // Measures with the width spec for both sides, then copies the width into the height,
            // which ignores the layout's height entirely. Example: a 300px-wide cell measures
            // 300x300.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
