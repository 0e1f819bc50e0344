/*
 * Reserves space after each item through getItemOffsets. When a colour was given, onDraw paints
 * that space as a line under each item, a line to its right, or both for grids.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表的分割线/间距。
 * orientation 为 0（LinearLayoutManager.HORIZONTAL）时在每行下面画横线，
 * 1（VERTICAL）时在每列右边画竖线，2 时用于网格，右边和下面都留出间距。
 * colorRes 为 0 时只留间距不画线。
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL_LINE = 0;
    private static final int VERTICAL_LINE = 1;

    private final int orientation;
    private final int size;
    /**
     * Null when colorRes is 0; onDraw then paints nothing and only the gaps remain.
     */
    private final Paint paint;

    /**
     * @param orientation 0 横线，1 竖线，2 网格间距
     * @param colorRes    分割线颜色，0 表示透明
     * @param size        分割线宽度/间距（px）
     */
    public RecyclerViewItemDecoration(Context context, int orientation, int colorRes, int size) {
        this.orientation = orientation;
        this.size = size;
        if (colorRes != 0) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, colorRes));
        } else {
            paint = null;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than 0 or 1 takes the grid branch.
        if (orientation == HORIZONTAL_LINE) {
            outRect.set(0, 0, 0, size);
        } else if (orientation == VERTICAL_LINE) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, size, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null || size <= 0) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The edges include the child's margins, so the painted strip starts exactly where the
            // reserved offset begins.
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            if (orientation != VERTICAL_LINE) {
                // In grid mode the bottom strip reaches size further right to fill the corner
                // square the right strip leaves. With right 100, bottom 200 and size 2, it spans
                // to x 102 and y 202.
                c.drawRect(left, bottom, orientation == HORIZONTAL_LINE ? right : right + size, bottom + size, paint);
            }
            if (orientation != HORIZONTAL_LINE) {
                c.drawRect(right, top, right + size, bottom, paint);
            }
        }
    }
}
