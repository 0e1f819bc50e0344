/*
 * Builds a PopupWindow whose setup is delegated to a PopupController. The Builder collects
 * settings into PopupParams. create() then builds the window and its controller, applies the
 * params, optionally reports the inflated layout to a listener, and passes the content view to
 * PopupContentInitializer. Reported width and height are the content view's measured size, and
 * dismissing restores the host window to full opacity.
 */
package com.galbedex.sm.module.hb.popu;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class ChoicePopupWindow extends PopupWindow {

    final PopupController controller;

    @Override
    public int getWidth() {
        // getMeasuredWidth is 0 until the content view has been measured, for example before the
        // popup is first shown.
        return controller.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return controller.contentView.getMeasuredHeight();
    }

    private ChoicePopupWindow(Context context) {
        super();
        controller = new PopupController(context, this);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss, even when no dim was set, so the builder's context must always be
        // an Activity, since setDimAmount casts it.
        controller.setDimAmount(1.0f);
    }

    public static class Builder {
        private final PopupController.PopupParams params;
        private OnPopupItemClickListener listener;

        public Builder(Context context) {
            params = new PopupController.PopupParams(context);
        }

        public Builder setContentView(int layoutRes) {
            params.contentView = null;
            params.contentViewRes = layoutRes;
            return this;
        }

        public Builder setContentView(View view) {
            params.contentView = view;
            params.contentViewRes = 0;
            return this;
        }

        public Builder setOnItemClickListener(OnPopupItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            params.hasDimAmount = true;
            params.dimAmount = dimAmount;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            params.focusable = focusable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            params.hasAnimation = true;
            params.animationStyle = animationStyle;
            return this;
        }

        public ChoicePopupWindow create() {
            ChoicePopupWindow popupWindow = new ChoicePopupWindow(params.context);

            params.apply(popupWindow.controller);

            // Called once, at creation, and only when the content came from a layout id; a popup
            // built from a View never reaches the listener.
            if (listener != null && params.contentViewRes != 0) {
                listener.onItemClick(popupWindow.controller.contentView, params.contentViewRes);
            }
            // 对已创建的内容View做初始化
            PopupContentInitializer.initContentView(popupWindow.controller.contentView);
            return popupWindow;
        }
    }

    public interface OnPopupItemClickListener {

        void onItemClick(View view, int contentLayoutId);

    }
}
