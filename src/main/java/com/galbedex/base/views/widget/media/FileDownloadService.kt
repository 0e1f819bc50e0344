/*
 * Keeps one notification that sums up the current user's downloads, rebuilt each time the service
 * is started through notifyDownloadDataChanged. onCreate opens the database session. Each
 * onStartCommand reads that user's download rows, builds the title and text from the counted file
 * names, and sets isDownloadFinish. Tapping the notification sends a broadcast to the inner
 * receiver, which opens the download task screen. If isDownloadFinish is true, the receiver also
 * cancels the notification and stops the service. onDestroy releases the session and unregisters
 * the receiver.
 */
package com.galbedex.base.views.widget.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.text.TextUtils

import com.galbedex.base.R
import com.galbedex.base.UserDataManager
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.views.ActivityRouter
import com.galbedex.sm.db.DBCommonSession
import com.galbedex.sm.db.entity.SmDownloadJson

class FileDownloadService : Service() {

    private var notificationManager: NotificationManager? = null

    private var dbSession: DBCommonSession<SmDownloadJson>? = null

    /**
     * Rewritten on every start that finds rows, and read later by the receiver when the
     * notification is tapped.
     */
    private var isDownloadFinish = false

    /**
     * Created and registered on the first start that finds rows, so repeated starts never register
     * it twice.
     */
    private var receiver: CleanNotificationReceiver? = null

    override fun onCreate() {
        super.onCreate()
        dbSession = DBCommonSession(this, SmDownloadJson::class.java)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Rows are filtered by uid, which falls back to 0f when there is no userSystem. The "_id
        // desc" order puts the highest ids first, so their names are listed first.
        val map = LinkedHashMap<String, Any>()
        map.put("uid", UserDataManager.getInstance().userSystem?.userId ?: 0f)
        val downloadList = dbSession?.select(map, "_id desc")
        if (downloadList != null && !downloadList.isEmpty()) {
            var text = ""
            var index = 0
            for (temp in downloadList) {
                // Only rows whose state is 2, 3, 5 or 6 are counted. Other rows add nothing and do
                // not advance index.
                if (temp.state == 2 || temp.state == 6 || temp.state == 3 || temp.state == 5) {
                    text = if (index != 0) {
                        "$text,"
                    } else {
                        text
                    }
                    // Matches 0 to 3 add their file name, and match 4 adds the fixed suffix
                    // instead. For example, six counted rows A to F give "A,B,C,D," followed by
                    // the suffix.
                    text = "$text${if (index < 4) {
                        temp.fileName
                    } else {
                        "等文件正在下载"
                    }}"
                    index++
                }
                // Checked after each row, so the loop only stops once a fifth counted row has
                // appended the suffix.
                if (index > 4) {
                    break
                }
            }
            var title = "文件下载中"
            // Empty text means no row was counted, so the notification switches to its finished
            // title and text.
            if (TextUtils.isEmpty(text)) {
                text = "查看文件"
                title = "文件下载完毕"
                isDownloadFinish = true
            } else {
                isDownloadFinish = false
            }
            if (receiver == null) {
                receiver = CleanNotificationReceiver()
                registerReceiver(receiver, IntentFilter().apply {
                    addAction(NOTIFICATION_CLEAN)
                })
            }
            // Targets the receiver registered above. FLAG_CANCEL_CURRENT replaces any pending
            // intent left from an earlier start.
            val pendingIntent = PendingIntent.getBroadcast(this, 5, Intent(NOTIFICATION_CLEAN),
                    PendingIntent.FLAG_CANCEL_CURRENT)
            if (notificationManager == null) {
                notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            var channel:NotificationChannel? = null
            // Channels exist only on API 26 and later. The app name serves as both the channel id
            // and the channel name, and the builder below passes the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                 channel = NotificationChannel(getString(R.string.app_name), getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel?.description = "download"
                channel?.setShowBadge(false)
                val audioAttributes = AudioAttributes.Builder()
                audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                audioAttributes.setLegacyStreamType(AudioManager.STREAM_RING)
                audioAttributes.setUsage(AudioAttributes.USAGE_MEDIA)
                // The sound is Uri.EMPTY, and the builder also sets Uri.EMPTY as its sound.
                channel?.setSound(Uri.EMPTY, audioAttributes.build())
                notificationManager?.createNotificationChannel(channel)
            }
            val notification = NotificationCompat.Builder(this, getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources,
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSound(Uri.EMPTY)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).build()
            // Every start reuses id 123, so each rebuild replaces the same notification.
            // CHANNEL_ID holds the same value, which lets the receiver cancel it.
            notificationManager?.notify(123, notification)
            return super.onStartCommand(intent, flags, startId)
        }
        // With no rows for the user, nothing is shown and any earlier notification stays as it
        // was.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        dbSession?.releaseHelper()
        dbSession = null
        receiver?.apply { unregisterReceiver(this) }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    inner class CleanNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == NOTIFICATION_CLEAN) {
                val intentStart = ActivityRouter.getIntent(this@FileDownloadService, ActivityRouterConfig.ACTIVITY_DOWNLOAD_TASK)
                intentStart.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                startActivity(intentStart)
                // While downloads are still counted, the notification stays up and the service
                // keeps running after the screen opens.
                if (isDownloadFinish) {
                    notificationManager?.cancel(CHANNEL_ID);
                    stopSelf();
                }
            }
        }
    }

    companion object {
        const val CHANNEL_ID = 123

        const val NOTIFICATION_CLEAN = "com.galbedex.sm.filedownload.clean";

        /**
         * Each call re-runs onStartCommand on the running service, or creates the service if it is
         * not running.
         */
        fun notifyDownloadDataChanged(c: Context) {
            c.startService(Intent(c, FileDownloadService::class.java));
        }
    }
}
