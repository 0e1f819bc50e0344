/*
 * A two-button confirm dialog built entirely in its constructor, so it can be shown right after
 * construction. setOnCancelClickListener returns the dialog for chaining, as in new
 * CheckDepositExitDialog(a).setOnCancelClickListener(l).show().
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galbedex.base.R;

/**
 * 离开还没有完成的亲测下单页面前的确认（布局 check_deposit_exit_dialog）：
 * “继续填写”只关闭对话框，“退出”关闭对话框后调用 setOnCancelClickListener 设置的监听。
 */
public class CheckDepositExitDialog extends Dialog {

    private View.OnClickListener onCancelClickListener;

    public CheckDepositExitDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.check_deposit_exit_dialog);
        findViewById(R.id.check_deposit_exit_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.check_deposit_exit_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that finishes
                // the activity does not leave the dialog on screen. With no listener, the button
                // only closes the dialog.
                dismiss();
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * 点击“退出”
     */
    public CheckDepositExitDialog setOnCancelClickListener(View.OnClickListener listener) {
        this.onCancelClickListener = listener;
        return this;
    }
}
