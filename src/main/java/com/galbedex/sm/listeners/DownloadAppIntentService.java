/*
 * Downloads an update package in the background, shows its progress in a status-bar notification
 * and opens the package installer when it completes. Both starting and binding call download,
 * which makes sure the upgrade folder exists and hands the URL to SmFileDownLoader. The listener
 * callbacks then update one shared notification through the builder, manager and pending intent
 * fields. A bound client registers its Messenger by sending what 0 to messageHandler. It then
 * receives what 0 on start, 1 with the percent in arg1, 2 with the file path or 3 with the error.
 * Each callback checks clientMessenger before sending, so reports made before registration are
 * dropped.
 */
package com.galbedex.sm.listeners;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.media.SmFileDownLoader;
import com.galbedex.sm.R;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.concurrent.Future;

/**
 * 联网自动更新ApkService
 * Description: 自动更新
 */
public class DownloadAppIntentService extends Service {

    /**
     * Used both as the notification id and, as a string, as the channel id given to the builder,
     * so every update replaces the same notification.
     */
    public static int notificationId = 100;

    private NotificationManager notificationManager = null;
    private PendingIntent pendingIntent = null;
    private NotificationCompat.Builder notificationBuilder;

    private Intent downloadIntent;

    /**
     * Set and cleared only by messageHandler, and read by the download callbacks to decide whether
     * to report.
     */
    private Messenger clientMessenger;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding starts the download too; the returned binder lets the client send messages to
        // messageHandler.
        Messenger messenger = new Messenger(messageHandler);
        download(intent);
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            download(intent);
        }
        // Not sticky: the system does not recreate the service to resume the download after the
        // process is killed.
        return START_NOT_STICKY;
    }

    /** Keeps the intent and downloads its "downUrl" into the upgrade folder of the external storage. */
    private void download(Intent intent) {
        downloadIntent = intent;
        String downUrl = intent.getStringExtra("downUrl");
        // Downloads only when external storage is mounted; otherwise only a toast is shown and
        // nothing starts.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(BaseConfig.DEFAULT_OUTSIDE_DIR, "/upgrade/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The folder's path, not a file path, is passed on as the save location.
            startDownload(downUrl, file);
        } else {
            Toast.makeText(DownloadAppIntentService.this, "外部储存设备不可用", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Incoming codes: 0 registers msg.replyTo as the client, 1 unregisters it, and 2
            // unregisters it and cancels the running download with interruption; other codes are
            // ignored.
            int msgId = msg.what;
            switch (msgId) {
                case 0:
                    clientMessenger = msg.replyTo;
                    break;
                case 1:
                    clientMessenger = null;
                    break;
                case 2:
                    clientMessenger = null;
                    if (downloadFuture != null) {
                        downloadFuture.cancel(true);
                    }
                    break;
            }
        }
    };

    /**
     * Handle to the running download, set by onPrepare; while it is null, a what 2 message only
     * unregisters the client.
     */
    private Future downloadFuture;

    private void startDownload(String downUrl, final File saveFile) {
        SmFileDownLoader.getInstance().download(downUrl, saveFile.getPath(), new SmFileDownLoader.SimpleOnFileDownloadListener() {

            @Override
            public void onPrepare(Future future) {
                // Kept so that a what 2 message can cancel this download.
                downloadFuture = future;
            }

            @Override
            public void onStart() {
                if (clientMessenger != null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    try {
                        clientMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The manager is fetched on the first start and reused by the later callbacks.
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                }
                Logger.d("知命下载", "更新包下载服务已经开启onStartCommand");
                Intent intent = ActivityRouter.getMainActivityByPackageName(getApplicationContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(DownloadAppIntentService.this, 0, intent, 0);
                // Starts with an indeterminate bar (max 100, progress 0) until the first progress
                // report; tapping opens the app's main activity with CLEAR_TOP.
                notificationBuilder = new NotificationCompat.Builder(DownloadAppIntentService.this, "" + notificationId);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher).setTicker("开始下载应用更新").setContentTitle(getString(R.string.app_name)).setContentText("正在下载").setProgress(100, 0, true).setContentIntent(pendingIntent);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            @Override
            public void onProgress(int progress) {
                // The null checks skip the notification until onStart has built it; e.g. progress
                // 42 shows 已下载42% and a bar at 42 of 100.
                if (notificationBuilder != null && notificationManager != null) {
                    notificationBuilder.setContentText("已下载" + progress + "%");
                    notificationBuilder.setProgress(100, progress, false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                if (clientMessenger != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = progress;
                    try {
                        clientMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(File file) {
                Intent installAppIntent = new Intent(Intent.ACTION_VIEW);
                installAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Below API 23 the install intent carries a plain file Uri; from 23 on it carries
                // a content Uri from the FileProvider under the package name plus .fileprovider,
                // which the installer can read because of the read-permission flag.
                if (Build.VERSION.SDK_INT < 23) {
                    installAppIntent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                } else {
                    String authority = getPackageName() + ".fileprovider";
                    Uri uri = FileProvider.getUriForFile(DownloadAppIntentService.this, authority, file);
                    installAppIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                }
                pendingIntent = PendingIntent.getActivity(DownloadAppIntentService.this, 0,
                        installAppIntent, 0);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher).setTicker(getString(R.string.app_name) + "更新包下载完成").setContentTitle(getString(R.string.app_name)).setContentText("下载完成,点击安装。")
                        .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true);
                // The notification is posted with the install action, the installer is launched
                // directly, and then the notification is removed.
                notificationManager.notify(notificationId, notificationBuilder.build());
                startActivity(installAppIntent);
                notificationManager.cancel(notificationId);

                if (clientMessenger != null) {
                    Message msg = Message.obtain();
                    msg.what = 2;

                    Bundle data = new Bundle();
                    data.putString("path", file.getPath());
                    msg.obj = data;
                    try {
                        clientMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The service stops itself after success; a client that is still bound keeps it
                // alive until it unbinds.
                DownloadAppIntentService.this.stopSelf();
            }

            @Override
            public void onFailed(Throwable t) {
                // An InterruptedIOException ends quietly: the notification is removed and the
                // service stops, with no toast, retry notice or client report.
                if (t instanceof InterruptedIOException) {
                    notificationManager.cancel(notificationId);
                    DownloadAppIntentService.this.stopSelf();
                    return;
                }
                t.printStackTrace();
                Toast.makeText(DownloadAppIntentService.this, "更新包下载失败", Toast.LENGTH_SHORT).show();
                // Tapping the failure notice sends the saved download intent back to this service,
                // so onStartCommand runs download again with the same URL.
                pendingIntent = PendingIntent.getService(DownloadAppIntentService.this, 0, downloadIntent, 0);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setTicker(getString(R.string.app_name) + "更新失败");
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentText("下载失败,请点击重新下载!");
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationManager.notify(notificationId, notificationBuilder.build());

                if (clientMessenger != null) {
                    Message msg = Message.obtain();
                    // The Throwable goes to the client as a Serializable inside a Bundle in
                    // msg.obj.
                    msg.what = 3;

                    Bundle data = new Bundle();
                    data.putSerializable("error", t);
                    msg.obj = data;
                    try {
                        clientMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
