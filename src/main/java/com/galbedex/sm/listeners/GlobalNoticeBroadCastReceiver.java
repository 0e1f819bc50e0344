/*
 * Handles the master-chat broadcast by opening a private IM conversation chosen by the intent's
 * extras; other actions are ignored.
 */
package com.galbedex.sm.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galbedex.sm.module.im.RongImManager;

public class GlobalNoticeBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION_MASTER_CHAT = "com.galbedex.master_chat";

    public GlobalNoticeBroadCastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_MASTER_CHAT)) {
            // A missing masterid becomes 0, which is passed on as the string "0".
            int id = intent.getIntExtra("masterid", 0);
            String name = intent.getStringExtra("name");
            RongImManager.getInstance().startPrivateConversation(context, String.valueOf(id), name);
        }
    }
}
