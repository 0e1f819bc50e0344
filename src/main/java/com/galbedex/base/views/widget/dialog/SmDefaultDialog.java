/*
 * Builder collects every option into one Params object, and create hands that object to the
 * private constructor. Its init reads the object once to fill the layout, wire the buttons and set
 * cancel behavior. Changes made through the builder after create therefore never reach an already
 * built dialog's views, listeners or cancel settings. The two-button and one-button forms share
 * one layout: the one-button form hides the pair and shows the bottom button.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbedex.base.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 通用的确认对话框（标题、内容、确定/取消两个按钮，或只有一个按钮），用 {@link Builder} 创建。
 * 按钮没有设置监听时点击关闭对话框；同一个按钮一秒内只响应一次点击。
 */
public class SmDefaultDialog extends Dialog {

    /**
     * Shared with the Builder that created this dialog and read only during init.
     */
    private final Params P;

    /**
     * which 为被点击的按钮的 id：R.id.dialog_sm_positive、R.id.dialog_sm_negative，
     * 只有一个按钮时为 R.id.dialog_sm_bottom_1btn
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, int which);
    }

    private static class Params {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Both buttons are shown by default; turning either one off switches to the single bottom
         * button.
         */
        private boolean showPositiveButton = true;
        private boolean showNegativeButton = true;
        private boolean cancelOutside = true;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener onDismissListener;

        Params(Context context) {
            this.context = context;
        }
    }

    private SmDefaultDialog(Params params) {
        super(params.context, R.style.custom_dialog_style);
        this.P = params;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_default_sm);
        TextView titleTv = (TextView) findViewById(R.id.dialog_sm_title);
        TextView contentTv = (TextView) findViewById(R.id.dialog_sm_content);
        TextView positiveTv = (TextView) findViewById(R.id.dialog_sm_positive);
        TextView negativeTv = (TextView) findViewById(R.id.dialog_sm_negative);
        TextView bottom1Tv = (TextView) findViewById(R.id.dialog_sm_bottom_1btn);

        // An empty title or button text keeps whatever the layout already shows. The message is
        // always set, so a null message leaves the content empty.
        if (!TextUtils.isEmpty(P.title)) {
            titleTv.setText(P.title);
        }
        contentTv.setText(P.message);
        if (!TextUtils.isEmpty(P.positiveText)) {
            positiveTv.setText(P.positiveText);
        }
        if (!TextUtils.isEmpty(P.negativeText)) {
            negativeTv.setText(P.negativeText);
        }
        // The pair is wired first. In single-button mode these views are hidden, and the bottom
        // button gets its own binding with the kept side's listener.
        bindButton(positiveTv, P.positiveListener, R.id.dialog_sm_positive);
        bindButton(negativeTv, P.negativeListener, R.id.dialog_sm_negative);

        // Single-button mode starts when either flag is false, and only showPositiveButton decides
        // which side is kept. If it is false (including when both are false), the negative text
        // and listener are kept; if it is true and negative is false, the positive ones are kept.
        if (!P.showPositiveButton || !P.showNegativeButton) {
            // 只有一个按钮：只留取消，或只留确定
            boolean keepPositive = P.showPositiveButton;
            CharSequence text = keepPositive ? P.positiveText : P.negativeText;
            if (!TextUtils.isEmpty(text)) {
                bottom1Tv.setText(text);
            }
            positiveTv.setVisibility(View.GONE);
            negativeTv.setVisibility(View.GONE);
            bottom1Tv.setVisibility(View.VISIBLE);
            // Here the listener receives R.id.dialog_sm_bottom_1btn as which, not the id of the
            // side that was kept.
            bindButton(bottom1Tv, keepPositive ? P.positiveListener : P.negativeListener, R.id.dialog_sm_bottom_1btn);
        }
        setCancelable(P.cancelable);
        // ANDed with cancelable because Dialog.setCanceledOnTouchOutside(true) also makes the
        // dialog cancelable. E.g. cancelable false with cancelOutside true gives false here, so
        // the back key stays blocked.
        setCanceledOnTouchOutside(P.cancelable && P.cancelOutside);
        if (P.onDismissListener != null) {
            setOnDismissListener(P.onDismissListener);
        }
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Clicks pass through throttleFirst: the first click in each one-second window is delivered
     * and later ones in that window are dropped, so a quick double tap fires the listener once. A
     * null listener makes the button just dismiss.
     */
    private void bindButton(View button, final OnClickListener listener, final int which) {
        RxView.clicks(button).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (listener != null) {
                    listener.onClick(SmDefaultDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {
        private final Params P;

        public Builder(Context context) {
            this.P = new Params(context);
        }

        public Builder setTitle(CharSequence title) {
            P.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            P.positiveText = text;
            P.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            P.negativeText = text;
            P.negativeListener = listener;
            return this;
        }

        /**
         * false 时只显示取消按钮
         */
        public Builder showPositiveButton(boolean show) {
            P.showPositiveButton = show;
            return this;
        }

        /**
         * false 时只显示确定按钮
         */
        public Builder showNegativeButton(boolean show) {
            P.showNegativeButton = show;
            return this;
        }

        /**
         * 点击对话框外面是否关闭
         */
        public Builder cancelOutside(boolean cancelOutside) {
            P.cancelOutside = cancelOutside;
            return this;
        }

        /**
         * 返回键是否关闭
         */
        public Builder setCancelable(boolean cancelable) {
            P.cancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            P.onDismissListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the same Params object.
         */
        public SmDefaultDialog create() {
            return new SmDefaultDialog(P);
        }

        /**
         * Shorthand for create followed by show. It returns the shown dialog so the caller can
         * dismiss it later.
         */
        public SmDefaultDialog show() {
            SmDefaultDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
