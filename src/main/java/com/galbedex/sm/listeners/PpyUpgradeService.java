/*
 * Downloads an APK from the URL in the start intent into an upgrade folder under the app's outside
 * directory, shows progress in a custom notification, then offers the file for install.
 * onStartCommand builds the file path and the first notification, then starts DownloadTask on a
 * new thread. downloadFile streams the body and posts progress to the handler, and DownloadTask
 * then posts a done or a failed message. The handler changes every notification and stops the
 * service in both final branches.
 */
package com.galbedex.sm.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.debug.log.DebugLog;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.sm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PpyUpgradeService extends Service {

	private String downloadUrl; // 下载链接地址
	/**
	 * Id of the progress notification only; the done and failed notifications are posted under id
	 * 0 after this one is cancelled.
	 */
	public static int notificationId = 100; // 通知的识别号码
	/**
	 * Static, so it can be read without a reference to the service; onStartCommand sets it true.
	 */
	public static boolean isRunning = false; // PpyUpgradeService的运行标志
	private File upgradeDir = null; // APK下载目录
	private File apkFile = null; // 保存下载的新版本APK文件

	// 创建通知
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;

	// 下载状态
	private final static int MSG_DOWNLOAD_DONE = 0;
	private final static int MSG_DOWNLOAD_FAILED = 1;
	private final static int MSG_PROGRESS = 2;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky Service's default onStartCommand result lets the system restart it with a null
		// intent; with no URL there is nothing to download, so the service stops.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		isRunning = true;
		String version = intent.getStringExtra("version");
		downloadUrl = intent.getStringExtra("downUrl");
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			upgradeDir = new File(BaseConfig.DEFAULT_OUTSIDE_DIR, "/upgrade/");
			String filename = "zhiming";
			// A version of "2.1" gives zhiming2.1.apk; a null or empty version gives zhiming.apk.
			if (version != null && version.length() > 0) {
				filename += version;
			}
			filename += ".apk";
			apkFile = new File(upgradeDir.getPath(), filename);
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		Intent i = ActivityRouter.getMainActivityByPackageName(getApplicationContext());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the progress notification opens the main activity; the failure notification
		// reuses this same PendingIntent.
		pendingIntent = PendingIntent.getActivity(this, 0, i, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.downurl_img);
		builder.setTicker("开始下载知名");
		builder.setContentTitle("知名");
		builder.setContentText("正在下载");
		builder.setContentIntent(pendingIntent);
		// This layout holds the progress bar and text that MSG_PROGRESS later updates through
		// notification.contentView.
		builder.setContent(new RemoteViews(getPackageName(), R.layout.update_content_view));
		notification=builder.build();

		notificationManager.notify(notificationId, notification);
		new Thread(new DownloadTask()).start();// 启动新线程下载软件

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class DownloadTask implements Runnable {

		Message message = handler.obtainMessage();

		public void run() {
			message.what = MSG_DOWNLOAD_DONE;
			try {
				if (!upgradeDir.exists()) {
					upgradeDir.mkdirs();
				}
				if (!apkFile.exists()) {
					apkFile.createNewFile();
				}
				long updateTotalSize = 0;
				// A byte count of zero, for example from an empty body, fails just like an
				// exception.
				if ((updateTotalSize = downloadFile(downloadUrl, apkFile)) > 0) {
					handler.sendMessage(message);
					Intent progressIntent = new Intent(
							"com.service.progress");
					// The two-point steps in downloadFile stay below the true percentage, so they
					// top out at 98 when the length is exact; 100 is sent only here.
					progressIntent.putExtra("downloadCount", 100);
					getApplicationContext().sendBroadcast(progressIntent);
				} else {
					message.what = MSG_DOWNLOAD_FAILED;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = MSG_DOWNLOAD_FAILED;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 下载新版本apk 方法：downloadFile
	 * 
	 * @param urlLink
	 *            下载链接地址
	 * @param saveFile
	 *            保存文件
	 * @return 返回已下载的字节数
	 * @throws Exception
	 *            下载失败时抛出
	 */
	public long downloadFile(final String urlLink, final File saveFile) throws Exception {
		HttpURLConnection connection = null;
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		long downloadFileSize = 0;
		try {
			URL url = new URL(urlLink);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);

			// This is -1 when the server sends no length; tmpCount then stays 0 and no progress is
			// reported, though the bytes are still counted.
			int fileSize = connection.getContentLength();

			// Only 404 is rejected here; for other error codes getInputStream itself throws an
			// IOException.
			if (connection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			inputStream = connection.getInputStream();
			outputStream = new FileOutputStream(saveFile);
			byte[] buffer = new byte[1024];
			int i = 0;
			int currentCount = 0;
			while ((i = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, i);
				downloadFileSize += i;

				// 100L keeps the product in long, so large files cannot overflow int; 300 of 1000
				// bytes gives 30.
				int tmpCount = fileSize > 0 ? (int) (100L * downloadFileSize / fileSize) : 0;

				// Progress moves by two points per read, and only while it trails the real
				// percentage by more than two. With 1000 bytes read 100 at a time, the reads
				// report 2, then 4 (tmpCount 20), then 6. The first read always reports, because
				// currentCount is still 0.
				if (fileSize > 0 && (0 == currentCount || tmpCount - 2 > currentCount)) {
					currentCount += 2;
					Message message = handler.obtainMessage();
					message.what = MSG_PROGRESS;
					message.arg1 = currentCount;
					handler.sendMessage(message);
					Intent progressIntent = new Intent(
							"com.service.progress");
					progressIntent.putExtra("downloadCount", currentCount);
					getApplicationContext().sendBroadcast(progressIntent);
				}
			}
		} finally {
			// 关闭HttpURLConnection连接
			if (connection != null) {
				connection.disconnect();
			}
			// 关闭InputStream数据流
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return downloadFileSize;
	}

	/**
	 * Built without a Looper while the service is constructed, so it binds to the main Looper and
	 * handleMessage runs there, not on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_DONE: {
				notificationManager.cancel(notificationId);

				// Must match the authority of a FileProvider declared in the manifest, or
				// getUriForFile throws IllegalArgumentException.
				String authority = getPackageName()+".fileprovider";
				DebugLog.logFormat("下载安装包，主机名："+authority);

				Uri uri = FileProvider.getUriForFile(PpyUpgradeService.this,
						authority, apkFile);
				DebugLog.logFormat("下载安装包完成，uri地址："+uri.getPath());
				DebugLog.logFormat("文件下载路径："+apkFile.getPath());

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The read grant lets the installer open the content URI; FLAG_ACTIVITY_NEW_TASK
				// is needed because startActivity is called from a service.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(PpyUpgradeService.this, 0, intent, 0);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(PpyUpgradeService.this);
				builder.setSmallIcon(R.drawable.downurl_img);
				builder.setTicker("开始下载知名");
				builder.setContentTitle("知名");
				builder.setContentText("下载完成,点击安装。");
				builder.setContentIntent(pendingIntent);
				builder.setDefaults(Notification.DEFAULT_SOUND);
				builder.setAutoCancel(true);
				notification=builder.build();
				notificationManager.notify(0, notification);
				startActivity(intent);
				// 停掉服务自身
				stopSelf();
				break;
			}
			case MSG_DOWNLOAD_FAILED: {
				// 下载失败
				notificationManager.cancel(notificationId);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(PpyUpgradeService.this);
				builder.setSmallIcon(R.drawable.downurl_img);
				builder.setTicker("开始下载知名");
				builder.setContentTitle("知名");
				builder.setContentText("下载失败,请点击重新下载!");
				builder.setContentIntent(pendingIntent);
				builder.setContent(new RemoteViews(getPackageName(), R.layout.update_content_view));
				builder.setAutoCancel(true);
				notification=builder.build();
				notificationManager.notify(0, notification);
				stopSelf();
				break;
			}
			case MSG_PROGRESS:
				// contentView is the RemoteViews passed to setContent in onStartCommand; the
				// notification is posted again under the same id to redraw the bar.
				notification.contentView.setProgressBar(
						R.id.content_view_progress, 100, msg.arg1, false);
				notification.contentView.setTextViewText(
						R.id.content_view_text1, "下载中" + msg.arg1 + "%");
				notificationManager.notify(notificationId, notification);
				break;
			default:
				stopSelf();
			}
		}
	};
}
