/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): whether an app is on this
 * device.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    private AppUtil() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
