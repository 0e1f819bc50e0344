/*
 * Small working replacement of the unserved MagicIndicator library (net.lucode.hackware.magicindicator),
 * written from the app's callers: a rounded line along the bottom edge under the current title that
 * slides and changes colour with the pager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title view. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans only the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private List<View> titleViews = new ArrayList<>();
    /**
     * Only MODE_MATCH_EDGE and MODE_WRAP_CONTENT exist here, with no MODE_EXACTLY or line width as
     * in the library.
     */
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float roundRadius;
    private int[] colors = new int[0];
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return lineHeight;
    }

    /** Zero or less hides the line. */
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    /** One colour per page, used in turn; the line blends between them while scrolling. */
    public void setColors(int... colors) {
        this.colors = colors == null ? new int[0] : colors.clone();
        invalidate();
    }

    @Override
    public void onTitleViewsProvided(List<View> titleViews) {
        // The library hands the indicator measured position data for each title rather than the
        // title views themselves.
        this.titleViews = titleViews;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = titleViews.size();
        if (count == 0 || lineHeight <= 0 || position < 0 || position >= count) {
            return;
        }
        View current = titleViews.get(position);
        View next = titleViews.get(Math.min(position + 1, count - 1));
        float left = lineLeft(current) + (lineLeft(next) - lineLeft(current)) * positionOffset;
        float right = lineRight(current) + (lineRight(next) - lineRight(current)) * positionOffset;
        if (colors.length > 0) {
            int from = colors[position % colors.length];
            int to = colors[(position + 1) % colors.length];
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, from, to));
        }
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float lineLeft(View title) {
        // In wrap mode the library asks IMeasurablePagerTitleView for the content bounds, while
        // this stub measures a TextView's text and otherwise uses the padded width.
        if (mode == MODE_WRAP_CONTENT) {
            return (title.getLeft() + title.getRight()) / 2f - contentWidth(title) / 2f;
        }
        return title.getLeft();
    }

    private float lineRight(View title) {
        if (mode == MODE_WRAP_CONTENT) {
            return (title.getLeft() + title.getRight()) / 2f + contentWidth(title) / 2f;
        }
        return title.getRight();
    }

    private float contentWidth(View title) {
        if (title instanceof TextView) {
            TextView textView = (TextView) title;
            return textView.getPaint().measureText(textView.getText().toString());
        }
        return title.getWidth() - title.getPaddingLeft() - title.getPaddingRight();
    }
}
