/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): a plain log helper over android.util.Log,
 * written from what the app's IM files call.
 */
package io.rong.common;

import android.util.Log;

public final class RLog {

    private RLog() {
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, String.valueOf(msg));
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, String.valueOf(msg));
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }
}
