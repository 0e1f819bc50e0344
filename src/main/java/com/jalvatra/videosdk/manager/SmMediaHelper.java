/*
 * Reports whether external storage is mounted and how many whole megabytes are free in the app's
 * external or internal cache directory. A null cache directory falls back to the shared storage or
 * data directory.
 */
package com.jalvatra.videosdk.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free storage for recordings, in megabytes.
 */
public class SmMediaHelper {

    private static final long MB = 1024L * 1024L;

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        return availableMb(dir);
    }

    public static long getAvailableInternalMemorySize(Context context) {
        return availableMb(context.getCacheDir() != null ? context.getCacheDir() : Environment.getDataDirectory());
    }

    private static long availableMb(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        // Integer division rounds down, so 1.9 MB free reports 1, and anything under 1 MB reports
        // 0.
        return stat.getAvailableBytes() / MB;
    }
}
