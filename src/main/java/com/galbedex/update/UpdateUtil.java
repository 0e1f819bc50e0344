/*
 * Static, stateless helpers for update code. One classifies the current network connection as
 * none, non-Wi-Fi or Wi-Fi. The other reads a value from the app's own manifest metadata as a
 * string.
 */
package com.galbedex.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

public class UpdateUtil {
    /**
     * @return 0 未连接，1 非 WIFI 连接，2 WIFI 连接
     */
    public static int isNetWorkConnected(Context context) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; a null manager counts as
        // not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) return 0;
        // On API 23 and later only the active network is checked, and its type name is compared to
        // "WIFI" ignoring case.
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                String name = networkInfo.getTypeName();
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    if (TextUtils.equals(name.toLowerCase(), "WIFI".toLowerCase())) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            }
        } else {
            // Older releases scan every network and return on the first connected one, so list
            // order decides between Wi-Fi and other types; this branch matches "WIFI" exactly.
            NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo ni : networks) {
                if (ni.getState() == NetworkInfo.State.CONNECTED) {

                    String name = ni.getTypeName();
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        if (name.equals("WIFI")) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                }
            }
        }
        // Reached when no network is connected, or when the active one is unavailable or not
        // connected.
        return 0;
    }

    public static String getAppMetaData(Context ctx, String key) {
        // Null is also returned when the metadata has no such key.
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String metaData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (null != packageManager) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    if (applicationInfo.metaData != null) {
                        Object value = applicationInfo.metaData.get(key);
                        if (value != null) {
                            // Any stored type becomes text, so an integer 5 in the manifest is
                            // returned as "5".
                            metaData = value + "";
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the method then returns null.
            e.printStackTrace();
        }
        return metaData;
    }
}
