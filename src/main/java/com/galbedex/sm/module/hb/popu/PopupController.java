/*
 * Applies settings to a PopupWindow that it does not create: content from a layout id or a ready
 * View, size, outside-touch dismissal, dimming of the host Activity window, and an animation
 * style. PopupParams holds the values a builder collects, and apply() pushes them in a fixed order
 * with content first.
 */
package com.galbedex.sm.module.hb.popu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 实际管理popupWindow的类，
 */

public class PopupController {
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Package-visible so ChoicePopupWindow can read its measured size and hand it to listeners.
     */
    View contentView;//popupWindow显示的内容View
    private int layoutRes;//popupWindow内容view的布局id
    private View customView;//自定义的内容View
    private Window window;//窗口

    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * 设置popupWindow的内容布局id
     *
     * @param layoutRes 布局id
     */
    public void setContentView(int layoutRes) {
        this.customView = null;
        this.layoutRes = layoutRes;
        applyContentView();
    }

    /**
     * 设置popupWindow的内容布局
     */
    public void setContentView(View view) {
        this.customView = view;
        this.layoutRes = 0;

        applyContentView();
    }


    /**
     * 初始contentView布局
     */
    private void applyContentView() {
        if (layoutRes != 0) {
            // Inflating with a null root drops the layout root's own layout params, and setSize
            // decides the window size instead. A layout id wins over a custom view; if neither is
            // set, the previous contentView is passed again.
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        } else if (customView != null) {
            contentView = customView;
        }
        popupWindow.setContentView(contentView);
    }

    /**
     * 设置popupWindow的大小
     */
    private void setSize(int width, int height) {
        // Either dimension being 0 makes both wrap content, so setSize(300, 0) gives a window
        // sized to its content in both directions.
        if (width == 0 || height == 0) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }
    }

    /**
     * 使popupWindow对应的Activity背景变暗
     */
    void setDimAmount(float amount) {
        window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Alpha applies to the whole Activity window, so 1.0 is fully opaque and 0.5 shows it at
        // half opacity behind the popup.
        layoutParams.alpha = amount;
        window.setAttributes(layoutParams);
    }

    /**
     * 设置弹框的弹出方式
     *
     * @param animationStyle 弹出方式
     */
    private void setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * 是否设置popupWindow外点击关闭
     */
    private void setFocusable(boolean focusable) {
        // The transparent background is set whatever the flag; with focusable true, touches
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(focusable);
        popupWindow.setFocusable(focusable);

    }

    static class PopupParams {
        public Context context;
        public View contentView;//popupWindow的内容View
        public int contentViewRes;//popupWindow的内容View的布局Id
        public int width;//popupWindow宽度
        public int height;//popupWindow高度
        public boolean focusable = true;
        public boolean hasDimAmount;//是否是背景变暗
        public float dimAmount;//背景变暗的程度
        public boolean hasAnimation;//是否设置了弹出方式
        public int animationStyle;//弹出方式

        public PopupParams(Context context) {
            this.context = context;
        }

        public void apply(PopupController popupController) {
            if (this.contentView != null) {
                popupController.setContentView(this.contentView);
            } else if (this.contentViewRes != 0) {
                popupController.setContentView(this.contentViewRes);
            } else {
                // A popup with neither a content view nor a layout id cannot be built, so create()
                // fails here.
                throw new IllegalArgumentException("PopupView's contentView is null");
            }

            popupController.setSize(this.width, this.height);
            popupController.setFocusable(this.focusable);

            if (hasDimAmount) {
                popupController.setDimAmount(dimAmount);
            }
            if (hasAnimation) {
                popupController.setAnimationStyle(animationStyle);
            }
        }


    }

}
