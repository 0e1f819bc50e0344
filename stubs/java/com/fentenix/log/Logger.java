/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): its log, over android.util.Log.
 */
package com.fentenix.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private Logger() {
    }

    public static void debug(String tag, String... messages) {
        Log.d(tag(tag), join(messages));
    }

    public static void info(String tag, String... messages) {
        Log.i(tag(tag), join(messages));
    }

    public static void error(String tag, String... messages) {
        Log.e(tag(tag), join(messages));
    }

    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? "PaySdk" : tag;
    }

    private static String join(String... messages) {
        return messages == null ? "" : TextUtils.join(" ", messages);
    }
}
