/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): its short toasts and message
 * dialogs.
 */
package com.fentenix.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fentenix.ui.widget.IpayCommonDialog;

public class PromptUtil {
    private PromptUtil() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new IpayCommonDialog.Builder(activity)
                .setMessageCenter(true)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
