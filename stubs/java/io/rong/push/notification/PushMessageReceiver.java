/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the receiver an app extends to hear of
 * offline pushes. A broadcast carrying a PushNotificationMessage under "message" is handed to
 * onNotificationMessageArrived or, for the clicked action, onNotificationMessageClicked. No push
 * service sends such broadcasts here.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (message == null) {
            return;
        }
        if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        } else if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        }
    }

    /**
     * @return true when the app shows the notification itself
     */
    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    /**
     * @return true when the app handles the click itself
     */
    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
