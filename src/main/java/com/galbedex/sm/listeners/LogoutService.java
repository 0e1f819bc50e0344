/*
 * Logs the user out when started: UserDataManager's logout is given a callback that also logs out
 * of the IM manager and stops the push service.
 */
package com.galbedex.sm.listeners;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.igexin.sdk.PushManager;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.sm.module.im.RongImManager;

public class LogoutService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("LogoutService 启动", new Object[0]);
        UserDataManager.getInstance().logout(new Runnable() {
            @Override
            public void run() {
                RongImManager.getInstance().logout();
                PushManager.getInstance().stopService(SmApplication.getBaseContext());
            }
        });
        // The service stops itself right after starting the logout; the callback uses the
        // application context, not this service.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
