/*
 * A RecyclerView that checks where each gesture starts. A down event over no child is handed to a
 * listener instead of the list, and everything else goes through normal RecyclerView handling.
 */
package com.galbedex.base.views.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 点在条目以外（空白处）的触摸交给 {@link OnTouchInvalidPositionListener}：
 * 返回 false 时不消费，事件交给外层（例如整行的点击）。没有设置监听时空白处的触摸同样不消费。
 */
public class OutSideClickRecyclerView extends RecyclerView {

    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent 触摸动作（MotionEvent 的 action）
         * @return 是否消费这次触摸
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    public OutSideClickRecyclerView(Context context) {
        super(context);
    }

    public OutSideClickRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OutSideClickRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.onTouchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN is tested, so the listener always receives ACTION_DOWN. Returning false
        // here makes the view drop the rest of the gesture. Returning true sends the following
        // move and up events to super.onTouchEvent.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && findChildViewUnder(e.getX(), e.getY()) == null) {
            return onTouchInvalidPositionListener != null
                    && onTouchInvalidPositionListener.onTouchInvalidPosition(e.getActionMasked());
        }
        return super.onTouchEvent(e);
    }
}
