/*
 * Dialog with a single button that either forwards the click to a caller-set listener as
 * BUTTON_POSITIVE or dismisses the dialog.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 领取金币奖励的提示：标题、内容和一个按钮（布局 gold_award_dialog）。按钮没有设置监听时关闭对话框。
 */
public class GoldAwardDialog extends Dialog {

    private final TextView titleTv;
    private final TextView messageTv;
    private DialogInterface.OnClickListener buttonListener;

    public GoldAwardDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.gold_award_dialog);
        titleTv = (TextView) findViewById(R.id.gold_award_dialog_title);
        messageTv = (TextView) findViewById(R.id.gold_award_dialog_message);
        // The listener field is read at click time, so setButtonListener works before or after
        // show. Once a listener is set, the dialog no longer dismisses itself and the listener
        // must do so.
        findViewById(R.id.gold_award_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(GoldAwardDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence). String
     * arguments fill the layout's title view, while other CharSequence arguments go to Dialog's
     * own method.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        this.buttonListener = listener;
    }
}
