/*
 * FrameLayout that hands every key event to an optional handler instead of the normal dispatch.
 */
package com.galbedex.base.views.widget.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * 悬浮窗的根布局：把按键事件交给 KeyEventHandler（例如返回键关闭悬浮窗）。
 */
public class ViewContainer extends FrameLayout {

    public interface KeyEventHandler {
        void onKeyEvent(KeyEvent event);
    }

    private KeyEventHandler mKeyEventHandler;

    public ViewContainer(Context context) {
        super(context);
    }

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyEventHandler(KeyEventHandler handler) {
        this.mKeyEventHandler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a handler set, every key event, ACTION_DOWN and ACTION_UP alike, is reported as
        // consumed and never reaches child views, so the handler must check the action and key
        // itself. Without a handler, dispatch follows the usual FrameLayout path.
        if (mKeyEventHandler != null) {
            mKeyEventHandler.onKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
