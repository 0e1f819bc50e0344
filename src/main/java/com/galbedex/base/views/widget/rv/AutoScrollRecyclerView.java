/*
 * Turns a RecyclerView into a fixed-height ticker that scrolls by one row at a fixed period. Each
 * time the attached adapter reports onChanged, a posted task measures one row from the first two
 * visible children. It then resizes the view to fit showItemCount rows and restarts a Timer. Each
 * tick posts a smoothScrollBy of that row height back onto the view's thread. Touch scrolling
 * stays off until setCanScroll(true), and detaching from the window cancels the timer.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollRecyclerView extends RecyclerView{
    /**
     * When false, onTouchEvent handles nothing, so the user cannot drag the list, but the timer's
     * smoothScrollBy still runs.
     */
    private boolean canScroll = false;
    private Timer mTimer;
    private RecyclerViewDataObserver mObserver;
    /**
     * Number of rows the view's height is sized to fit; it is read only when the observer
     * measures, so a change takes effect at the next onChanged.
     */
    private int showItemCount = 2;
    /**
     * Height of one row plus this view's own vertical margins, as measured in the observer; each
     * tick scrolls exactly this far, and it stays 0 until the first measurement.
     */
    private int itemHeight;
    /**
     * Tick interval in milliseconds, read only when setupTimer builds a new Timer.
     */
    private long periodTime = 2000;

    public AutoScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    public AutoScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mObserver = new RecyclerViewDataObserver();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false without calling super leaves the event unhandled, so no drag or fling
        // begins.
        if (!canScroll) return false;
        return super.onTouchEvent(e);
    }

    /**
     * 是否可以滑动，默认false，即不滚动
     *
     * @param canScroll
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setShowItemCount(int showItemCount) {
        this.showItemCount = showItemCount;
    }

    public int getShowItemCount() {
        return showItemCount;
    }

    /**
     * 自动滚动的周期
     */
    public void setPeriodTime(long periodTime) {
        this.periodTime = periodTime;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Moves the observer from the old adapter to the new one, so measurements follow only the
        // adapter currently shown.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);

        // Forces an onChanged right after setting, so the first measurement, resize and timer
        // start happen without waiting for the data to change.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupTimer() {
        // Cancelling the previous Timer first keeps a single ticking thread, even though every
        // onChanged calls this again.
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first tick fires immediately (delay 0) and then every periodTime ms, on the Timer's
        // background thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posting moves the scroll onto the view's message queue, away from the Timer
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LayoutManager layoutManager = getLayoutManager();
                            // Scrolls only while the layout manager is linear and at least one
                            // item is laid out; findFirstVisibleItemPosition returns -1 when
                            // nothing is visible.
                            if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() != -1) {
                                smoothScrollBy(0, itemHeight);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 0, periodTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking once the view leaves the window; only a later onChanged creates a new
        // Timer.
        if (null != mTimer) {
            mTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only onChanged is overridden, so range notifications such as notifyItemRangeInserted do not
     * trigger a remeasure.
     */
    private class RecyclerViewDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // Posted so the measurement runs after pending layout, when the visible children have
            // positions.
            post(new Runnable() {
                @Override
                public void run() {
                    LayoutManager layoutManager = getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        Adapter mAdapter = getAdapter();
                        if (firstVisibleItem != -1 && mAdapter != null) {
                            View view1 = layoutManager.findViewByPosition(firstVisibleItem);
                            View view2 = layoutManager.findViewByPosition(firstVisibleItem + 1);
                            int view1Position = 0;
                            if(view1 != null){
                                view1Position = view1.getBottom();
                            }
                            // Row height is the distance between the bottoms of the first two
                            // visible rows. With one visible row it falls back to that row's
                            // height, and with none it is 0. For example, bottoms at 100 and 180
                            // give 80.
                            int view2Position = view1Position;
                            if(view2 != null){
                                view2Position = view2.getBottom();
                            } else if(view1 != null){
                                view2Position = view1Position + view1.getHeight();
                            }
                            // 初始化item高度
                            itemHeight = view2Position - view1Position;

                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            // 根据属性修改自身高度
                            if (layoutParams instanceof MarginLayoutParams) {
                                MarginLayoutParams mParams = ((MarginLayoutParams) layoutParams);
                                // Adds this view's own top and bottom margins, not the row's. For
                                // example, 80 plus margins of 5 and 5 gives 90, and with
                                // showItemCount 2 the height becomes 180.
                                itemHeight += mParams.bottomMargin + mParams.topMargin;
                            }
                            layoutParams.height = showItemCount * itemHeight;
                            setLayoutParams(layoutParams);
                            requestLayout();
                            // Restarts the timer with the new itemHeight and the current
                            // periodTime.
                            setupTimer();
                        }
                    }
                }
            });
        }
    }
}
