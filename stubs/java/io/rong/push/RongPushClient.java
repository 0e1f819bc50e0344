/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the push client. No push service exists
 * behind this stand-in, so it never posts a notification of its own.
 */
package io.rong.push;

import android.content.Context;

public final class RongPushClient {

    private RongPushClient() {
    }

    /**
     * Clears the notifications that pushes put up. No push ever arrives here, so none are
     * showing and there is nothing to remove.
     */
    public static void clearAllPushNotifications(Context context) {
    }
}
