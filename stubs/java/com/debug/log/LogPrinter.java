/*
 * Small replacement of the unserved debug log library (imported as com.debug.log, com.app.log and
 * com.util.log): the printer that DebugLog writes through, over android.util.Log.
 */
package com.debug.log;

import android.util.Log;

public class LogPrinter {

    /** Longest piece android.util.Log prints in one line. */
    private static final int CHUNK = 4000;

    /**
     * Prints message under tag at the given android.util.Log priority, in pieces of at most 4000
     * characters.
     */
    public void println(int priority, String tag, String message) {
        if (message == null) {
            message = "null";
        }
        if (message.length() <= CHUNK) {
            Log.println(priority, tag, message);
            return;
        }
        for (int start = 0; start < message.length(); start += CHUNK) {
            Log.println(priority, tag, message.substring(start, Math.min(message.length(), start + CHUNK)));
        }
    }
}
