/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the one "please wait" dialog
 * shown while a pay request runs.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class IPayLoadingDialog {
    private static ProgressDialog dialog;

    private IPayLoadingDialog() {
    }

    public static synchronized void showDialog(Activity activity, String message) {
        dismissDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
    }

    public static synchronized void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
