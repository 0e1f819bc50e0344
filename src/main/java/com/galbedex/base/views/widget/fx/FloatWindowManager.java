/*
 * Stateless helper reached through a lazily created singleton. It checks the overlay and
 * usage-access permissions according to API level, and opens the settings screen where the overlay
 * permission is granted.
 */
package com.galbedex.base.views.widget.fx;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * 悬浮窗需要的权限：显示在其他应用上层（悬浮窗权限）和获知是否正在显示桌面（使用情况访问权限）。
 */
public class FloatWindowManager {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built object.
     * The second null check inside the lock stops two threads from both creating one.
     */
    private static volatile FloatWindowManager instance;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否有悬浮窗权限（Android 6.0 以下默认有）
     */
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 是否有使用情况访问权限（判断桌面是否在前台需要，Android 5.0 以下不需要）
     */
    public boolean checkUsePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT or MODE_IGNORED report no permission.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * 打开系统设置里本应用的悬浮窗权限页
     */
    public void applyPermission(Activity activity) {
        Intent intent;
        // API 23 and up open the overlay permission page for this package; older versions open the
        // app's details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings screen when no activity handles the specific
            // intent; this second start is not inside the try.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
