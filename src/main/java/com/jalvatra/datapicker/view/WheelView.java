/*
 * Draws a vertical picker wheel of text rows, five visible with the middle row as the selection,
 * and tracks how far it has turned as a pixel offset, scrollingOffset; row n sits in the middle
 * slot when the offset equals n times itemHeight. Touch events go through a GestureDetector. Drags
 * add to the offset directly, while flings run a Scroller that computeScroll applies frame by
 * frame. Both end in calculatePosition and then stopScroll, which animates the offset onto a row
 * or back inside the bounds and then reports the row to the listener. onMeasure must run before
 * drawing or snapping, since it sets itemWidth, itemHeight and the scroll bounds and builds the
 * text layouts whose line positions place the highlighted band.
 */
package com.jalvatra.datapicker.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class WheelView extends View {

    /**
     * Horizontal padding in pixels, not dp, added on each side of the measured text width in
     * calculateNeedWidth.
     */
    private static final int DEFAUL_PANNING = 10;
    private static final int MAX_OVER_SCROLL = 100;
    /**
     * Number of rows shown; with 5, showItemCount / 2 = 2 rows sit above and below the selected
     * middle row.
     */
    public static final int MAX_ITEM_COUNT = 5;

    private int showItemCount = MAX_ITEM_COUNT;
    /**
     * Index of the selected row; while scrolling it may leave the adapter range until
     * calculatePosition(true) folds it back.
     */
    private int currentItemPosition = 0;

    /**
     * isFling is set while the Scroller drives a fling, so computeScroll snaps once when the fling
     * ends; isScrolling marks a drag in progress so onDown can stop it.
     */
    private boolean isFling;
    private boolean isScrolling;
    private boolean isWheelCycle = false;
    /**
     * True while a snap animation runs; stopScroll returns early when it is set, so a second
     * animation is not started on top of the first.
     */
    private boolean isBackAnim;


    private TextPaint selectTextPaint, itemTextPaint;
    private Paint linePaint;
    private Paint selecetedBGPaint;
    private GestureDetector mGestureDetector;

    private Scroller mScroller;

    /**
     * Layouts built from the visible rows' text; the view reads only their line positions and
     * height, for measuring and for placing the selection band.
     */
    private StaticLayout itemsLayout;
    private StaticLayout selectedLayout;

    private int itemWidth;
    private int itemHeight;
    /**
     * Scroll bounds in pixels. In non-cyclic mode they run from 0 to itemHeight × (count − 1),
     * e.g. 100 × 9 = 900 for ten rows of 100 px; cyclic mode opens them to the full int range.
     */
    private int maxScrollHeight;
    private int minScrollHeight = 0;
    /**
     * Pixels the wheel has turned; an offset of n × itemHeight centers row n in the middle slot.
     */
    private int scrollingOffset;
    /**
     * Snap animation, kept so that onDown or a new snap can cancel it.
     */
    private ValueAnimator ajustAnimator;

    private WheelAdapter mAdapter;

    public interface OnItemSelectListener {
        void onSelected(int position);
    }

    /**
     * Supplies row texts and optional paints; a null paint falls back to the view's default paint
     * in onDraw.
     */
    public interface WheelAdapter {
        int getItemCount();

        String getItemText(int position);

        String getOutputText(int position);  //输出的值

        TextPaint getItemTextPaint();

        TextPaint getSelectedTextPaint();
    }

    private OnItemSelectListener onItemSelectListener;

    private Context mContext;

    public WheelView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        // Long press is off, so pressing, holding and then moving still yields scroll events
        // instead of ending the gesture.
        mGestureDetector = new GestureDetector(mContext, onGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);
        mScroller = new Scroller(mContext);
    }

    /**
     * Creates the default paints once. It runs from calculateNeedWidth during measuring, so they
     * exist before createTextLayout and onDraw use them; text sizes are given in dp and converted
     * by dp2px.
     */
    private void initResourcesIfNecessary() {
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.parseColor("#dadada"));
        }
        if (selecetedBGPaint == null) {
            selecetedBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selecetedBGPaint.setColor(Color.WHITE);
        }
        if (selectTextPaint == null) {
            selectTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            selectTextPaint.setColor(Color.parseColor("#333333"));
            selectTextPaint.density = getResources().getDisplayMetrics().density;
            selectTextPaint.setTextSize(dp2px(18));
        }
        if (itemTextPaint == null) {
            itemTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            itemTextPaint.setColor(Color.parseColor("#999999"));
            itemTextPaint.setShadowLayer(0.1f, 0, 0.1f, 0xffc0c0c0);
            itemTextPaint.density = getResources().getDisplayMetrics().density;
            itemTextPaint.setTextSize(dp2px(16));
        }
    }

    public boolean isWheelCycle() {
        return isWheelCycle;
    }

    /**
     * Scroll bounds follow this flag only at the next onMeasure, which is where maxScrollHeight
     * and minScrollHeight are set.
     */
    public void setWheelCycle(boolean wheelCycle) {
        isWheelCycle = wheelCycle;
    }


    /**
     * Jumps without animation and without notifying the listener. Before the first measure
     * itemHeight is 0, so the offset becomes 0, but onMeasure recomputes it from
     * currentItemPosition.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItemPosition = currentItem;
        scrollingOffset = currentItem * itemHeight;
        postInvalidate();
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 18 dp at density 2.75 gives 49.5 +
     * 0.5 = 50 px.
     */
    private int dp2px(float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Derives the selected row from scrollingOffset by rounding to the nearest row. With
     * isUserDefined false it only updates currentItemPosition. With true it also wraps the row
     * into the adapter range, snaps the offset onto it and notifies the listener, which is how
     * every finished snap animation ends.
     */
    private void calculatePosition(boolean isUserDefined) {
        if (isUserDefined) {
            // Integer division truncates toward zero here, unlike the floor used in the other
            // branch.
            int basePostion = scrollingOffset / itemHeight;

            int offset = scrollingOffset;
            if ((isWheelCycle && scrollingOffset < 0)) {
                offset = maxScrollHeight - scrollingOffset;
            }

            // Rounds up once the offset is past half a row: itemHeight 100 and offset 260 give
            // base 2, and 260 > 250 selects row 3.
            currentItemPosition = offset > (basePostion * itemHeight + itemHeight / 2) ? basePostion + 1 : basePostion;
            // Wraps rows outside the range: with 10 items, row -3 becomes 10 + (-3 % 10) = 7 and
            // row 12 becomes 2.
            if (currentItemPosition < 0) {
                currentItemPosition = getAdapter().getItemCount() + currentItemPosition % getAdapter().getItemCount();
                ;
            } else if (currentItemPosition >= getAdapter().getItemCount()) {
                currentItemPosition = currentItemPosition % getAdapter().getItemCount();
            }

            // Puts the offset exactly on the chosen row, so stopScroll sees it as aligned.
            scrollingOffset = currentItemPosition * itemHeight;

            Log.d("111", "real-currentItemPosition:" + currentItemPosition);
            if (onItemSelectListener != null) {
                if (mAdapter != null) {
                    onItemSelectListener.onSelected(currentItemPosition % mAdapter.getItemCount());
                } else {
                    onItemSelectListener.onSelected(currentItemPosition);
                }
            }
        } else {
            // Rounded down, so a negative offset also snaps to the nearest row.
            int basePostion = (int) Math.floor((double) scrollingOffset / itemHeight);

            // Example: itemHeight 100 and offset -60 give floor(-0.6) = -1, and -60 is not past
            // -50, so the row is -1; in non-cyclic mode stopScroll then pulls it back to the
            // bound.
            currentItemPosition = scrollingOffset > (basePostion * itemHeight + itemHeight / 2) ? basePostion + 1 : basePostion;
            Log.d("111", "all-currentItemPosition:" + currentItemPosition);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }


    /**
     * Called during drawing. While the fling Scroller runs, its position change is fed into
     * doScrolling, whose invalidate keeps frames coming; on the first frame after the Scroller
     * finishes, a fling is closed by computing the row and snapping.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Passes a delta rather than a position, so doScrolling's clamping applies to flings
            // as well.
            doScrolling(mScroller.getCurrY() - scrollingOffset);
        } else if (isFling) {
            isFling = false;
            isScrolling = false;
            calculatePosition(false);
            stopScroll();
        }
    }

    /**
     * The float delta is truncated to int by the compound assignment. Past a bound the offset may
     * overshoot by at most showItemCount / 2 rows, e.g. 2 × 100 = 200 px beyond 900, and any fling
     * is stopped so stopScroll can pull it back; cyclic bounds span the int range, so no clamp
     * applies there.
     */
    private void doScrolling(float dy) {
        scrollingOffset += dy;
        if (scrollingOffset > maxScrollHeight) {
            int limitMax = maxScrollHeight + (itemHeight) * (showItemCount / 2);
            if (scrollingOffset > limitMax) {
                scrollingOffset = limitMax;
            }
            mScroller.forceFinished(true);

        } else if (scrollingOffset < minScrollHeight) {
            int limitMin = -(itemHeight) * (showItemCount / 2);
            if (scrollingOffset < limitMin) {
                scrollingOffset = limitMin;
            }
            mScroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Cancels a snap and clears isBackAnim, so the next stopScroll may start a new one.
     */
    private void stopAjustAnimaScroll() {
        isBackAnim = false;
        if (ajustAnimator != null) {
            ajustAnimator.cancel();
        }
    }

    /**
     * Brings the wheel to rest after a drag or fling. An aligned, in-range offset needs nothing.
     * An offset strictly between the bounds animates over 300 ms to the current row, and in
     * non-cyclic mode an offset beyond a bound animates back to that bound. Each animation calls
     * calculatePosition(true) when it lands, which notifies the listener.
     */
    private void stopScroll() {
        if (isBackAnim) {
            return;
        }
        // Final so that the animator listener can compare against it.
        final int offset = currentItemPosition * itemHeight;
        if (currentItemPosition >= 0 && currentItemPosition < getAdapter().getItemCount() && offset == scrollingOffset) {
            return;
        }
        // Strict comparisons send an offset lying exactly on a bound to the else branch.
        if (scrollingOffset < maxScrollHeight && scrollingOffset > minScrollHeight) {
            isBackAnim = true;
            if (ajustAnimator != null) {
                ajustAnimator.cancel();
            }
            ajustAnimator = ValueAnimator.ofInt(scrollingOffset, offset);
            ajustAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollingOffset = (int) animation.getAnimatedValue();
                    invalidate();
                    // Ends once the animated value reaches the target exactly, which happens on
                    // the animator's final frame; the row is then confirmed and reported.
                    if (scrollingOffset == offset) {
                        isBackAnim = false;
                        calculatePosition(true);
                    }
                }
            });
            ajustAnimator.setDuration(300);
            ajustAnimator.setInterpolator(new DecelerateInterpolator());
            ajustAnimator.start();
        } else {
            if (isWheelCycle) {
            } else {
                // Past the end: animate back to the last row, at maxScrollHeight.
                if (scrollingOffset > maxScrollHeight) {
                    if (ajustAnimator != null) {
                        ajustAnimator.cancel();
                    }
                    isBackAnim = true;
                    ajustAnimator = ValueAnimator.ofInt(scrollingOffset, maxScrollHeight);
                    ajustAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scrollingOffset = (int) animation.getAnimatedValue();
                            invalidate();
                            if (scrollingOffset == maxScrollHeight) {
                                isBackAnim = false;
                                calculatePosition(true);
                            }
                        }
                    });
                    ajustAnimator.setDuration(300);
                    ajustAnimator.setInterpolator(new DecelerateInterpolator());
                    ajustAnimator.start();
                } else if (scrollingOffset < minScrollHeight) {
                    isBackAnim = true;
                    if (ajustAnimator != null) {
                        ajustAnimator.cancel();
                    }
                    ajustAnimator = ValueAnimator.ofInt(scrollingOffset, minScrollHeight);
                    ajustAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scrollingOffset = (int) animation.getAnimatedValue();
                            invalidate();
                            if (scrollingOffset == minScrollHeight) {
                                isBackAnim = false;
                                calculatePosition(true);
                            }
                        }
                    });
                    ajustAnimator.setDuration(300);
                    ajustAnimator.setInterpolator(new DecelerateInterpolator());
                    ajustAnimator.start();
                }
            }
        }
    }

    /**
     * Without an adapter, every event is consumed and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getAdapter() == null)
            return true;
        // An up event the detector leaves unhandled, as after a slow drag or a tap, ends the
        // gesture here: scroller motion is stopped, the nearest row is computed and the snap is
        // started. A fling returns true instead and finishes in computeScroll.
        if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            isFling = false;
            isScrolling = false;
            mScroller.forceFinished(true);
            calculatePosition(false);
            stopScroll();
        }
        return true;
    }

    /**
     * Width comes from calculateNeedWidth. Height is either exact or five times the first layout
     * line's height, capped under AT_MOST; itemHeight is that height divided by showItemCount,
     * e.g. 500 / 5 = 100.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        int height;

        itemWidth = calculateNeedWidth(widthMode, widthSize);

        // The text layouts need the width, and they provide the line height used just below when
        // the height is unconstrained.
        createTextLayout(itemWidth);
        width = itemWidth;

        //是否是完全高度
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = itemsLayout.getLineBottom(0) * showItemCount;

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // itemHeight is derived from the height on each measure, exact or not, and the offset is
        // recomputed from the current row because it depends on itemHeight.
        itemHeight = height / showItemCount;
        scrollingOffset = currentItemPosition * itemHeight;

        // Bounds are set only when there is an adapter, since maxScrollHeight needs its item
        // count.
        if (getAdapter() != null)
            if (!isWheelCycle) {
                calculateMaxScrollHeight();
                minScrollHeight = 0;
            } else {
                maxScrollHeight = Integer.MAX_VALUE;
                minScrollHeight = Integer.MIN_VALUE;
            }
        setMeasuredDimension(width, height);
    }

    /**
     * Uses the current itemHeight. setAdapter calls this before measuring, when itemHeight may
     * still be 0, and onMeasure calls it again once itemHeight is known.
     */
    private void calculateMaxScrollHeight() {
        if (!isWheelCycle) {
            maxScrollHeight = itemHeight * (getAdapter().getItemCount() - 1);
        } else {
            maxScrollHeight = Integer.MAX_VALUE;
        }
    }

    /**
     * Draws in three passes. First the background and every row in the normal paint, then the
     * selection band with its separator lines, then the rows again clipped to the band in the
     * selected paint, so only the middle row shows the selected style.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsLayout == null)
            return;
        canvas.drawPaint(selecetedBGPaint);

        canvas.save();
        // Adapter paints are looked up once and cached; setAdapter clears the cache.
        if (getAdapter() != null && userItemTextPaint == null) {
            userItemTextPaint = getAdapter().getItemTextPaint();
        }
        if (userItemTextPaint == null) {
            userItemTextPaint = itemTextPaint;
        }
        drawItems(canvas, userItemTextPaint);
        canvas.restore();

        canvas.save();

        if (selectedRect == null) {
            selectedRect = new Rect();
        }
        // Starts from the clip bounds to get the band's width, then replaces top and bottom with
        // those of the middle layout line, index showItemCount / 2.
        canvas.getClipBounds(selectedRect);

        selectedRect.top = itemsLayout.getLineTop(showItemCount / 2);
        selectedRect.bottom = itemsLayout.getLineTop(showItemCount / 2 + 1);

        if (canvas.clipRect(selectedRect)) {
            canvas.drawRect(selectedRect, selecetedBGPaint);

            // The separators lie one pixel inside the band's top and bottom edges.
            canvas.drawLine(0, selectedRect.top + 1, selectedRect.right, selectedRect.top + 1, linePaint);
            canvas.drawLine(0, selectedRect.bottom - 1, selectedRect.right, selectedRect.bottom - 1, linePaint);
        }
        canvas.restore();

        canvas.save();
        // clipRect returns false when the resulting clip is empty, and then nothing is drawn.
        if (canvas.clipRect(selectedRect)) {
            if (getAdapter() != null && userSelectedTextPaint == null) {
                userSelectedTextPaint = getAdapter().getSelectedTextPaint();
            }
            if (userSelectedTextPaint == null) {
                userSelectedTextPaint = selectTextPaint;
            }
            drawItems(canvas, userSelectedTextPaint);
        }
        canvas.restore();
    }

    /**
     * Paints from the adapter, cached by onDraw; selectedRect is reused between frames instead of
     * being allocated on each one.
     */
    TextPaint userItemTextPaint;
    TextPaint userSelectedTextPaint;
    Rect selectedRect;

    /**
     * Draws rows relative to row 0, whose top is at initOffeset = (showItemCount / 2) × itemHeight
     * − scrollingOffset. With itemHeight 100 and offset 300 that is −100, so rows 1, 2 and 3 land
     * at 0, 100 and 200, with row 3 in the middle slot. Rows above row 0 and rows past the last
     * item are drawn only in cyclic mode.
     */
    private void drawItems(Canvas canvas, TextPaint textPaint) {
        if (getAdapter() == null) {
            return;
        }
        textPaint.drawableState = getDrawableState();
        int topIndex = showItemCount / 2;
        int initOffeset;

        int downItemCount = 0, upItemCount = 0;

        String text = getAdapter().getItemText(0);

        initOffeset = topIndex * itemHeight - scrollingOffset;

        // The baseline sits half a row plus half the glyph height below the row top, which centers
        // the text vertically.
        float textY = initOffeset + itemHeight / 2 + (getFontHeight(textPaint) / 2.0f);


        checkTextSizeAndDraw(canvas, text, canvas.getClipBounds().right / 2 - getCeilLength(textPaint) * text.length() / 2.0f, textY, textPaint);

        //画上边item
        for (int yOffset = (initOffeset - itemHeight); yOffset > -itemHeight; yOffset = yOffset - itemHeight, upItemCount--) {
            String item;
            if ((upItemCount - 1) >= 0) {
                item = getAdapter().getItemText((upItemCount - 1) % getAdapter().getItemCount());
            } else {
                if (!isWheelCycle) {
                    break;
                }
                // Wraps negative rows into range: with 10 items, the row above row 0 is item (10 +
                // (-1 % 10)) % 10 = 9.
                item = getAdapter().getItemText(Math.abs(getAdapter().getItemCount() + (upItemCount - 1) % getAdapter().getItemCount()) % getAdapter().getItemCount());
            }

            // Skips empty texts and rows that start below the layout.
            if (!TextUtils.isEmpty(item) && yOffset < itemsLayout.getHeight()) {
                textY = yOffset + itemHeight / 2 + (getFontHeight(textPaint) / 2.0f);
                checkTextSizeAndDraw(canvas, item, canvas.getClipBounds().right / 2 - getCeilLength(textPaint) * item.length() / 2.0f, textY, textPaint);
            }

        }
        Log.d("1111", "upItemCount:" + upItemCount);


        //下面
        for (int yOffset = (initOffeset + itemHeight); yOffset < itemsLayout.getHeight(); yOffset = yOffset + itemHeight, downItemCount++) {
            String item = "";
            if ((downItemCount + 1) < getAdapter().getItemCount()) {
                item = getAdapter().getItemText((downItemCount + 1) % getAdapter().getItemCount());
            } else {
                if (!isWheelCycle) {
                    break;
                }
                item = getAdapter().getItemText((downItemCount + 1) % getAdapter().getItemCount());
            }

            // Rows still wholly above the view are skipped, but the counter advances anyway,
            // keeping the indexes in step.
            if (!TextUtils.isEmpty(item) && yOffset > -itemHeight) {
                textY = yOffset + (float) (itemHeight / 2) + (getFontHeight(textPaint) / 2.0f);
                checkTextSizeAndDraw(canvas, item, canvas.getClipBounds().right / 2 - getCeilLength(textPaint) * item.length() / 2.0f, textY, textPaint);
            }

        }
        Log.d("1111", "downItemCount:" + downItemCount);


    }

    /**
     * Shrinks the paint's size one unit at a time until the text fits itemWidth minus 5 dp, then
     * draws it centered on the clip's horizontal middle using the measured width. The size is
     * restored afterwards because every row shares the same paint.
     */
    private void checkTextSizeAndDraw(Canvas canvas, String text, float x, float y, TextPaint textPaint) {
        float textWidth = textPaint.measureText(text);
        float maxTextSize = textPaint.getTextSize();
        float currentSize = maxTextSize;
        while (textWidth > itemWidth - dp2px(5)) {
            currentSize -= 1;
            textPaint.setTextSize(currentSize);
            textWidth = textPaint.measureText(text);
        }
        canvas.drawText(text, canvas.getClipBounds().right / 2 - textWidth / 2.0f, y, textPaint);
        textPaint.setTextSize(maxTextSize);
    }

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            if (isScrolling) {
                mScroller.forceFinished(true);
                isScrolling = false;
                isFling = false;
                calculatePosition(false);
            }
            stopAjustAnimaScroll();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            isScrolling = true;
            doScrolling(distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // The velocity is halved and negated to match the offset's direction. The y limits are
            // open, so doScrolling does the clamping on each frame.
            mScroller.fling(0, scrollingOffset, 0, (int) (-velocityY / 2), 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            isFling = true;
            // This invalidate starts the computeScroll calls that drive the fling.
            invalidate();
            return true;
        }

    };

    /**
     * Integer division truncates, e.g. 250 / 100 gives row 2 with no rounding.
     */
    private void onScrollEnd() {
        currentItemPosition = scrollingOffset / itemHeight;
        invalidate();
    }

    /**
     * ascent is negative, so |descent + ascent| is the ascent height less the descent, used to
     * center the baseline.
     */
    private float getFontHeight(Paint paint) {

        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.abs((float) (fm.descent + fm.ascent));
    }

    private void createTextLayout(int widthSize) {
        if (itemsLayout != null && widthSize >= itemsLayout.getWidth()) {
            itemsLayout.increaseWidthTo(widthSize);
        } else {
            itemsLayout = new StaticLayout(getShowString(currentItemPosition, showItemCount), itemTextPaint, widthSize, Layout.Alignment.ALIGN_CENTER, 1.8f, 0.0f, false);
        }

        if (selectedLayout != null && widthSize >= selectedLayout.getWidth()) {
            selectedLayout.increaseWidthTo(widthSize);
        } else {
            selectedLayout = new StaticLayout(getShowString(currentItemPosition, showItemCount), selectTextPaint, widthSize, Layout.Alignment.ALIGN_CENTER, 1.3f, 10.0f, false);
        }

    }

    /**
     * Cache of visible row texts, keyed by the center row.
     */
    private ArrayMap<Integer, String[]> textMap;

    /**
     * For 5 rows centered on 7 it yields rows 5 to 9. A cached array is used only if its length
     * matches itemCount, and rows with no text are stored as a newline.
     */
    private String[] getShowText(int currentPostion, int itemCount) {
        if (textMap == null) {
            textMap = new ArrayMap<Integer, String[]>();
        }
        String[] items = textMap.get(currentPostion);
        if (items != null) {
            if (items.length != itemCount) {
                items = null;
            }
        }
        if (items == null) {
            items = new String[itemCount];
            int startPostion = currentPostion;
            int topcount = itemCount / 2;
            if ((topcount + topcount + 1) != itemCount) {
                topcount = itemCount - topcount;
            }
            // For 5 rows, 2 + 2 + 1 = 5 matches, so topcount stays 2 and 2 rows go above the
            // center.
            startPostion = startPostion - topcount;
            int index = 0;
            for (int i = startPostion; i < currentPostion; i++) {
                String item = getItemText(i);
                if (!TextUtils.isEmpty(item)) {
                    items[index] = item;
                } else {
                    items[index] = "\n";
                }
                index++;
            }
            String item = getItemText(currentPostion);
            if (!TextUtils.isEmpty(item)) {
                items[index] = item;
            } else {
                items[index] = "\n";
            }
            index++;
            int endCount = currentPostion + 1 + itemCount / 2;
            for (int i = currentPostion + 1; i < endCount; i++) {
                String item2 = getItemText(i);
                if (!TextUtils.isEmpty(item2)) {
                    items[index] = item2;
                } else {
                    items[index] = "\n";
                }
                index++;
            }
            textMap.put(currentPostion, items);
        }
        return items;
    }

    /**
     * Appends a newline after each row, so each row becomes its own layout line.
     */
    private String getShowString(int currentPostion, int itemCount) {
        String[] items = getShowText(currentPostion, itemCount);
        StringBuilder builder = new StringBuilder();
        for (String a : items) {
            builder.append(a).append("\n");
        }
        return builder.toString();
    }

    /**
     * Returns null for an index outside the adapter range in non-cyclic mode, or when there is no
     * adapter. Cyclic mode wraps by one item count, so with 10 items -1 gives 9 and 12 gives 2.
     */
    private String getItemText(int currentPostion) {
        String item = null;
        if (getAdapter() != null) {
            if (currentPostion < 0) {
                if (isWheelCycle) {
                    item = getAdapter().getItemText((getAdapter().getItemCount() + currentPostion) % getAdapter().getItemCount());
                }
            } else if (currentPostion > getAdapter().getItemCount() - 1) {
                if (isWheelCycle) {
                    item = getAdapter().getItemText((currentPostion - getAdapter().getItemCount()) % getAdapter().getItemCount());
                }
            } else {
                item = getAdapter().getItemText(currentPostion % getAdapter().getItemCount());
            }
        }
        return item;
    }

    /**
     * Without an exact width, sizes to the longest item text times the width of one "h" in the
     * selected paint, plus padding: 6 chars × 10 px + 2 × 10 = 80 px, capped under AT_MOST.
     */
    private int calculateNeedWidth(int widthMode, int widthSize) {
        initResourcesIfNecessary();
        int needWidth = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            needWidth = widthSize;
        } else {
            int maxLenth = getMaxLength();
            if (maxLenth > 0) {
                needWidth = (int) (maxLenth * getCeilLength(selectTextPaint));
            }
            needWidth += DEFAUL_PANNING * 2;

            if (widthMode == MeasureSpec.AT_MOST) {
                needWidth = Math.min(needWidth, widthSize);
            }

        }
        return needWidth;
    }

    private float getCeilLength(TextPaint textPaint) {

        return Layout.getDesiredWidth("h", textPaint);
    }

    private int maxLength;

    /**
     * Computes the longest item text length once; the result is kept as long as it is nonzero.
     */
    private int getMaxLength() {
        if (getAdapter() == null) {
            return 0;
        }
        if (maxLength == 0) {
            for (int i = 0; i < getAdapter().getItemCount(); i++) {
                String text = getAdapter().getItemText(i % getAdapter().getItemCount());
                if (!TextUtils.isEmpty(text)) {
                    if (text.length() > maxLength) {
                        maxLength = text.length();
                    }
                }
            }
        }
        return maxLength;
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Clearing the cached paints makes the next onDraw read the new adapter's paints.
     */
    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        userItemTextPaint = null;
        userSelectedTextPaint = null;
        calculateMaxScrollHeight();
    }
}
