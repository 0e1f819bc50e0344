/*
 * Plain stand-in for the unserved Getui push SDK (com.igexin.sdk): the service the app extends to
 * hear from the push service. There is no push server. Each start of the app's subclass hands it
 * the service's pid, the online state and this device's client id; a start whose intent carries a
 * byte[] extra "payload" delivers that payload as a pass-through message instead (that is how
 * something on this device passes a message to it). Nothing is delivered after
 * PushManager.stopService.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    private static final String TAG = "GTIntentService";
    private static final String EXTRA_PAYLOAD = "payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    protected void onHandleIntent(Intent intent) {
        PushManager pushManager = PushManager.getInstance();
        if (pushManager.isStopped()) {
            Log.d(TAG, "push is stopped; nothing delivered");
            return;
        }
        Context context = getApplicationContext();
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(context, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            return;
        }
        onReceiveServicePid(context, Process.myPid());
        onReceiveOnlineState(context, true);
        onReceiveClientId(context, pushManager.clientId(context));
    }
}
