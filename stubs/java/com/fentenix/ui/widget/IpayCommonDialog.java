/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): its message dialog, with up to
 * two buttons that close it after running their listener.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class IpayCommonDialog {
    private IpayCommonDialog() {
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private boolean messageCenter;

        public Builder(Activity activity) {
            this.builder = new AlertDialog.Builder(activity).setCancelable(false);
        }

        public Builder setMessageCenter(boolean center) {
            this.messageCenter = center;
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = builder.show();
            if (messageCenter) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null) {
                    message.setGravity(Gravity.CENTER);
                }
            }
            return dialog;
        }
    }
}
