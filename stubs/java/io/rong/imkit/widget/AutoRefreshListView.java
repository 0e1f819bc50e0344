/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): a ListView that asks for more rows when the
 * user scrolls to its start (or end, by mode) and shows a spinner at the top while they load.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END, BOTH
    }

    public enum State {
        RESET, REFRESHING
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private Mode mode = Mode.START;
    private State state = State.RESET;
    private OnRefreshListener refreshListener;
    private ProgressBar headerProgress;

    public AutoRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        FrameLayout header = new FrameLayout(context);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        header.addView(headerProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addHeaderView(header, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(view, scrollState);
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    checkEdges();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private void checkEdges() {
        if (state == State.REFRESHING || refreshListener == null || getChildCount() == 0) {
            return;
        }
        boolean atStart = getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
        boolean atEnd = getLastVisiblePosition() == getCount() - 1;
        if (atStart && mode != Mode.END) {
            refreshListener.onRefreshFromStart();
        } else if (atEnd && mode != Mode.START) {
            refreshListener.onRefreshFromEnd();
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Scroll listeners are added beside the list's own one. */
    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    public State getRefreshState() {
        return state;
    }

    public void onRefreshStart(Mode from) {
        state = State.REFRESHING;
        if (from != Mode.END) {
            headerProgress.setVisibility(View.VISIBLE);
        }
    }

    public void onRefreshComplete() {
        state = State.RESET;
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Loading ended: count rows came, pageSize were asked for, end says nothing more is left.
     */
    public void onRefreshComplete(int count, int pageSize, boolean end) {
        onRefreshComplete();
    }
}
