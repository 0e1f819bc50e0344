/*
 * Small replacement of the unserved debug log library (imported as com.debug.log, com.app.log and
 * com.util.log): one logger over android.util.Log. Nothing is printed until init gives it a
 * printer, and release stops it again.
 */
package com.debug.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class DebugLog {

    private static final String TAG = "DebugLog";

    private static volatile LogPrinter printer;

    public static void init(LogPrinter logPrinter) {
        printer = logPrinter;
    }

    public static void release() {
        printer = null;
    }

    private static void print(int priority, String tag, Object message) {
        LogPrinter p = printer;
        if (p != null) {
            p.println(priority, tag, String.valueOf(message));
        }
    }

    public static void log(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void log(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logWithTag(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logObject(Object object) {
        print(Log.DEBUG, TAG, object);
    }

    /**
     * Formats with String.format when args are given; a lone text is printed as it is.
     */
    public static void logFormat(String format, Object... args) {
        print(Log.DEBUG, TAG, args == null || args.length == 0 ? format : String.format(Locale.getDefault(), format, args));
    }

    public static void debug(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void print(Object message) {
        print(Log.INFO, TAG, message);
    }

    public static void error(Object message) {
        print(Log.ERROR, TAG, message);
    }

    /**
     * Prints a JSON object or array indented by two spaces; other text is printed as it is.
     */
    public static void json(String json) {
        if (printer == null) {
            return;
        }
        String text = json;
        if (json != null) {
            String trimmed = json.trim();
            try {
                if (trimmed.startsWith("{")) {
                    text = new JSONObject(trimmed).toString(2);
                } else if (trimmed.startsWith("[")) {
                    text = new JSONArray(trimmed).toString(2);
                }
            } catch (JSONException e) {
                text = json;
            }
        }
        print(Log.DEBUG, TAG, text);
    }
}
