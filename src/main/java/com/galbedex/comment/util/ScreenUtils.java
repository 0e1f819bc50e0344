/*
 * Converts between dp, sp and pixels, reads the screen size, fetches color and drawable resources,
 * and checks or opens the usage-access setting. The conversions all read the DisplayMetrics of the
 * context's resources. Width and height come from the window manager's default display, and fall
 * back to those resource metrics when no window manager is returned. The usage-access pair works
 * together: isSwitch reports whether the usage-stats app op is allowed for this app, and
 * startSavityActivity sends the user to the screen where it can be granted.
 */
package com.galbedex.comment.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕与资源相关的工具：尺寸换算、屏幕宽高、颜色和图片资源，以及“有权查看使用情况的应用”权限。
 */
public class ScreenUtils {

    /**
     * Private constructor, because the class holds only static helpers.
     */
    private ScreenUtils() {
    }

    @ColorInt
    public static int getColorFromRes(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @ColorInt
    public static int getColorFromRes(View view, @ColorRes int colorRes) {
        // The View overloads get their context through view.getContext(), so view must not be
        // null.
        return getColorFromRes(view.getContext(), colorRes);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static Drawable getDrawable(View view, @DrawableRes int drawableRes) {
        return getDrawable(view.getContext(), drawableRes);
    }

    /** dp 换算成 px，四舍五入 */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /** 同 dp2px */
    public static int dip2px(Context context, float dip) {
        return dp2px(context, dip);
    }

    /** sp 换算成 px，随系统字体大小缩放 */
    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale: 14sp at density 2 with font scale 1.15
        // gives 14 * 2.3 + 0.5 = 32.7, which the cast cuts to 32.
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /** 屏幕宽度（px） */
    public static int getWidth(Context context) {
        // Width and height both go through getRealMetrics, so they come from the same source.
        return getRealMetrics(context).widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /** 是否已获得“有权查看使用情况的应用”（使用情况访问）权限 */
    public static boolean isSwitch(Context context) {
        // Below Lollipop there is no usage-access op to check, so the permission is reported as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        try {
            // checkOpNoThrow returns a mode instead of throwing a SecurityException. Any mode
            // other than MODE_ALLOWED returns false, and so does any other RuntimeException.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** 打开“有权查看使用情况的应用”的系统设置页 */
    public static void startSavityActivity(Context context) {
        // The usage-access settings action is used only from Lollipop on; older versions open the
        // general settings page.
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                : new Intent(Settings.ACTION_SETTINGS);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // If the usage-access screen cannot be started, the general settings page is opened
            // instead. A failure on this second start reaches the caller.
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Fills a new DisplayMetrics from the default display with getMetrics on each call; if no
     * WindowManager service is returned, it uses the resource metrics.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getDisplayMetrics(context);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
