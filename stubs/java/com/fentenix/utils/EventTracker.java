/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): its event tracking, written to
 * the log (there is no tracking service).
 */
package com.fentenix.utils;

import com.fentenix.log.Logger;

import java.util.Map;

public class EventTracker {
    private EventTracker() {
    }

    public static void onEvent(String eventId, Map<String, String> data) {
        Logger.info("EventTracker", eventId, String.valueOf(data));
    }
}
