/*
 * Receives callbacks from the Getui push SDK and passes two of them to MyPushMessageService: the
 * client id once it is assigned, and each transmitted payload as text. Both go through
 * startService with an intent whose action is the package name plus ".action.MyPushMessageService"
 * and whose package is set, so the intent stays inside this app. The service pid, online state and
 * command results are only logged.
 */
package com.getui.sm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galbedex.sm.getui.MyPushMessageService;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

@SuppressLint("LongLogTag")
public class SMPushMessageIntentServer extends GTIntentService {
    private static final String TAG = "SMPushMessageIntentServer";

    public SMPushMessageIntentServer() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientId);
        Intent intent = new Intent();
        // The action and package together address MyPushMessageService in this app, and the
        // EXTRA_WHAT code tells that service which job to do.
        intent.setAction(context.getPackageName()+".action.MyPushMessageService");
        intent.setPackage(context.getPackageName());
        intent.putExtra(MyPushMessageService.EXTRA_WHAT,MyPushMessageService.MSG_BIND_CID);
        intent.putExtra(MyPushMessageService.EXTRA_USER_ID,clientId);
        context.startService(intent);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.d(TAG, "onReceiveMessageData -> " + "推送消息");
        byte[] payload = msg.getPayload();
        // A message with no payload is dropped without starting the service.
        if (payload == null){return;}
        Intent intent = new Intent();
        intent.setAction(context.getPackageName()+".action.MyPushMessageService");
        intent.setPackage(context.getPackageName());
        // The bytes are decoded with the platform's default charset.
        String content = new String(payload);
        // A payload containing the text pageGoto anywhere is sent whole under EXTRA_CUSTOM_CONTENT
        // with MSG_PAGE_GOTO. Every other payload goes under EXTRA_MESSAGE with MSG_SHOW_MESSAGE.
        if (content.contains("pageGoto")){
            intent.putExtra(MyPushMessageService.EXTRA_WHAT,MyPushMessageService.MSG_PAGE_GOTO);
            intent.putExtra(MyPushMessageService.EXTRA_CUSTOM_CONTENT,content);
            context.startService(intent);
        }else {
            intent.putExtra(MyPushMessageService.EXTRA_WHAT,MyPushMessageService.MSG_SHOW_MESSAGE);
            intent.putExtra(MyPushMessageService.EXTRA_MESSAGE,content);
            context.startService(intent);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
    }
}
