/*
 * Coordinates a scroll view whose content ends in a ViewPager with the lists inside that pager's
 * pages. While the pager's top edge, in window coordinates, is below finallyStopY, vertical drags
 * are intercepted and scroll this view. Once the pager reaches that line, touches go to the
 * children, and reaching it exactly mid-drag restarts the gesture with a synthetic ACTION_DOWN.
 * setViewPager and setFinallyStopY must be called for any of this to apply, and
 * setAsNormalScrollView(true) restores only the default interception. scrollToTop reverses the
 * state by resetting each page's RecyclerView, selecting page 0 and scrolling back up.
 */
package com.galbedex.sm.ui.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.views.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class UserInfoNestedScrollView extends NestedScrollView{

    private List<RecyclerView> recyclerViews = new ArrayList<>();

    public UserInfoNestedScrollView(Context context) {
        super(context);
        initView(context);
    }

    public UserInfoNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserInfoNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Turns off over-scroll effects for this view; every constructor calls it.
     */
    public void initView(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    /**
     * Coordinates of the previous event in this view, used to compute per-move deltas in
     * onInterceptTouchEvent.
     */
    private int lastTouchY;
    private int lastTouchX;
    //上滑到顶部时MotionEvent的y
    private int finallyStopY;
    /**
     * True while this view is handling a vertical move; onTouchEvent lets the base class scroll
     * only while it is set.
     */
    private boolean canParentScroll;
    private boolean asNormalScrollView;
    private ViewPager viewPager;
    private Fragment fragment;
    /**
     * Reused buffer for getLocationInWindow, where index 1 holds the pager's top y.
     */
    private int[] windowLocation = new int[2];

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //作为普通的ScrollView时的时间拦截
        if (asNormalScrollView || viewPager ==null) {
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getAction();
        boolean interceptTouchEvent = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                viewPager.getLocationInWindow(windowLocation);
                lastTouchY = (int) event.getY();
                lastTouchX = (int) event.getX();
                // If the pager is already at or above the stop line, a new gesture starts with
                // this view not scrolling.
                if (windowLocation[1] <=finallyStopY) {
                     canParentScroll = false;
                }

                Log.d("滑动","action in onInterceptTouchEvent: MotionEvent.ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("滑动","action in onInterceptTouchEvent: MotionEvent.ACTION_MOVE");
                viewPager.getLocationInWindow(windowLocation);
                int currentTouchY = (int) event.getY();
                int dy = currentTouchY - lastTouchY;
                int dx = (int) (event.getX() - lastTouchX);
                boolean isXMove  = false;
                // A move counts as horizontal when the vertical delta is under half the horizontal
                // one, e.g. dy=3, dx=10 gives 6 < 10. It must also happen with the touch y past
                // the pager's window y, so sideways swipes there stay with the pager.
                if (Math.abs(dy)*2 < Math.abs(dx) && currentTouchY>windowLocation[1]) {
                    isXMove  = true;
                 }

                // Intercepts only while the pager sits below the stop line, the move is not
                // horizontal and the vertical move is at least 2 pixels; for example, dy=1 is left
                // to the children.
                if (windowLocation[1] > finallyStopY && !isXMove&&Math.abs(dy)>=2 ) {
                    canParentScroll = true;
                    interceptTouchEvent = true;
                } else {
                    canParentScroll = false;
                }

                Log.d("滑动","canParentScroll:"+canParentScroll+"\ninterceptTouchEvent:"+interceptTouchEvent+"\ndy:"+dy+"  dx:"+dx+"   isXMove:"+isXMove);
                lastTouchY = currentTouchY;
                lastTouchX = (int) event.getX();
                // The base class still sees every move so its drag tracking stays current, but its
                // return value is ignored here.
                super.onInterceptTouchEvent(event);
                return interceptTouchEvent;
        }
        return super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("滑动","action in onTouchEvent:"+event.getAction());
        if (viewPager==null) {
            return super.onTouchEvent(event);
        }
        viewPager.getLocationInWindow(windowLocation);

        // When the pager lands exactly on the stop line during a drag, a synthetic ACTION_DOWN at
        // the same point is sent through this view's own dispatch so the gesture restarts from
        // there. The obtained event is recycled right after.
        if (windowLocation[1]==finallyStopY && event.getAction()!=MotionEvent.ACTION_DOWN){
            canParentScroll = false;
            MotionEvent downTime = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(),
                    event.getMetaState());
            dispatchTouchEvent(downTime);
            downTime.recycle();
            return false;
        }
        // Once the pager is above the stop line, this view consumes no touches.
        if (windowLocation[1] < finallyStopY) {
              canParentScroll = false;
              return false;
        }
        // Even when canParentScroll is true, false is returned if the base class declines the
        // event.
        if (canParentScroll){
            if (super.onTouchEvent(event)) {
                return true;
            }
            return false;
        } else {
            return false;
        }


    }

    /**
     * Acts only when the fragment given by setFragment is a BaseFragment. On the first call it
     * collects the lists by pairing page i with child fragment i, up to the smaller of the two
     * counts, and skips pages with no view or no list. Later calls reuse that stored list.
     */
    private void resetRecyclerViews() {
        if (!(fragment instanceof BaseFragment)) {
            return;
        }
        if (recyclerViews.isEmpty()) {
           int pageCount = viewPager.getChildCount();
            List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
            int fragmentCount = fragments.size();
            //获取所有RecyclerView并复位
            for (int i = 0; i < pageCount&&i<fragmentCount; i++) {
                View window = fragments.get(i).getView();
                if ( window != null && window instanceof ViewGroup) {
                    RecyclerView recyclerView = findRecyclerView(window);
                    if (recyclerView != null) {
                        recyclerViews.add(recyclerView);
                    }
                }
            }
        }

        for (RecyclerView rv : recyclerViews) {
            //复位
            rv.scrollToPosition(0);
        }
    }

    /**
     * Follows only the first child that is a RecyclerView or a ViewGroup and returns that branch's
     * result even if it is null. For example, a page whose first child is an empty FrameLayout
     * yields null although a later sibling may hold a list. The argument must be a ViewGroup.
     */
    private RecyclerView findRecyclerView(View window) {
        RecyclerView rv = null;
        //获取DecorView内容部分(这是一个可重写的,暂时先按现在用的结构)
        ViewGroup group = (ViewGroup) window;
        int childCount = group.getChildCount();
        //寻找RecyclerView
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                rv = (RecyclerView) child;
                break;
            } else if (child instanceof ViewGroup) {
                rv = findRecyclerView(child);
                break;
            }
        }
        return rv;
    }

    /**
     * Window y of the pager's top edge at which this view stops scrolling and hands touches to the
     * children; it is compared with getLocationInWindow values, so it must be in window
     * coordinates.
     */
    public void setFinallyStopY(int finallyStopY) {
        this.finallyStopY = finallyStopY;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setAsNormalScrollView(boolean asNormalScrollView) {
        this.asNormalScrollView = asNormalScrollView;
    }

    /**
     * Returns false and does nothing when there is no pager or the pager is still below the stop
     * line; otherwise it resets and returns true.
     */
    public boolean scrollToTop() {
        if (viewPager == null) {
            return false;
        }
        viewPager.getLocationInWindow(windowLocation);
        if (windowLocation[1] > finallyStopY) {
            return false;
        }

        //复位RecyclerViews
        resetRecyclerViews();
        // Switches to the first page without animation before scrolling up.
        viewPager.setCurrentItem(0,false);
        smoothScrollTo(0,0);
        //重新layout时,保证位置正确
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0,0);
            }
        });
        return true;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

}
