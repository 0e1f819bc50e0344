/*
 * Shows short custom toasts built from inflated layouts. Every variant returns at once on a null
 * context. Otherwise it inflates its layout with no parent, fills the text and image views,
 * centres the toast with no offset and shows it. The two-argument overloads delegate with image id
 * 0, and the four-argument variant swaps the image for a second text line and takes its duration
 * from the caller.
 */
package com.galbedex.comment.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.comment.util.R;

public class SmToast {

    /**
     * Uses sm_toast_layout. A resid of 0 skips setImageResource, so the image view keeps whatever
     * the layout gives it.
     */
    public static void showToast(Context context,
                                 String text,
                                 @DrawableRes int resid) {

        if (context == null) {
            return;
        }
        // Inflated with no parent, so the view is unattached when it is handed to the toast
        // through setView.
        View v = LayoutInflater.from(context).inflate(R.layout.sm_toast_layout,
                null);
        TextView tv = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
        ImageView iv = (ImageView) v.findViewById(R.id.loadingImageView);
        tv.setText(text);
        if (resid != 0) {
            iv.setImageResource(resid);
        }
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();

    }
    /**
     * Same steps as showToast but inflates sm_toast_layout_left. That layout must also contain
     * id_tv_loadingmsg and loadingImageView, or findViewById returns null and setText throws.
     */
    public static void showToastRight(Context context,
                                 String text,
                                 @DrawableRes int resid) {

        if (context == null) {
            return;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.sm_toast_layout_left,
                null);
        TextView tv = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
        ImageView iv = (ImageView) v.findViewById(R.id.loadingImageView);
        tv.setText(text);
        if (resid != 0) {
            iv.setImageResource(resid);
        }
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }
    /**
     * Passes image id 0, so no image resource is set.
     */
    public static void showToastRight(Context context,  String text) {
        showToastRight(context, text, 0);
    }
    /**
     * Passes image id 0, so the layout's own image is left untouched.
     */
    public static void showToast(Context context, String text) {
        showToast(context, text, 0);
    }

    /**
     * Passes duration 0, the value of Toast.LENGTH_SHORT.
     */
    public static void showToast(Context context, CharSequence text, CharSequence msg) {
        showToast(context, text, msg, 0);
    }

    /**
     * Hides the image and shows loading_toast_tv with msg under the title text. Duration goes to
     * the toast unchanged, so callers pass Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(Context context, CharSequence text, CharSequence msg, int duration) {
        if (context == null) {
            return;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.sm_toast_layout,
                null);
        TextView tv = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
        ImageView iv = (ImageView) v.findViewById(R.id.loadingImageView);
        iv.setVisibility(View.GONE);
        TextView tv2 = (TextView) v.findViewById(R.id.loading_toast_tv);
        tv2.setVisibility(View.VISIBLE);
        tv2.setText(msg);
        tv.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();

    }

}
