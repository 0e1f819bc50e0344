/*
 * Sets up the app's shared static state once from any Context. It keeps the application context
 * and an action prefix, then starts the database helper and file downloader and starts analytics
 * with a channel read by PackerNg and an app key from manifest metadata. The version name then
 * picks a debug or release path, which sets logging flags and, in debug, the network domain.
 * Social sharing and the activity router are set up last. baseContext must be assigned first,
 * since every later step, including getBaseContext(), reads it.
 */
package com.galbedex.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.debug.log.LogPrinter;
import com.debug.log.DebugLog;
import com.mcxiaoke.packer.helper.PackerNg;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.media.SmFileDownLoader;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.net.NetLib;
import com.galbedex.sm.db.SmDbOpenHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

public class SmApplication {

	@SuppressLint("StaticFieldLeak")
	public static Context baseContext;
	public static boolean DEBUG;
	public static String ACTION_HEADER;

	public static void init(Context context) {
		// A null context returns at once and leaves every static field as it was, so baseContext
		// stays null if init never got a real context.
		if (context == null) {
			return;
		}
		baseContext = context.getApplicationContext();
		// For a package name p the prefix is p + ".action".
		ACTION_HEADER = baseContext.getPackageName() + ".action";

		SmDbOpenHelper.init(baseContext);
		SmFileDownLoader.init(baseContext);

		String channelId = PackerNg.getMarket(baseContext, BaseConfig.DEFAULT_CHANNEL);

		String appKey = AppUtil.getAppMetaData(baseContext, "UMENG_APPKEY");
		UMConfigure.init(baseContext, appKey, channelId, UMConfigure.DEVICE_TYPE_PHONE, null);


		String versionName = AppUtil.getAppVersionName(getBaseContext());
		// Debug mode is chosen only when the version name contains "debug". A null or empty name
		// takes the release branch.
		if (!TextUtils.isEmpty(versionName) && versionName.contains("debug")) {
			NetLib.DEBUG = true;
			DEBUG = true;
			Config.DEBUG = true;

			DebugLog.init(new LogPrinter());

			// The domain stored in user settings wins over the built-in one. If none is stored,
			// NetConfig.GET_URL_NEW is saved so the next debug start reads it back. If a value
			// such as "x" is stored, GET_URL_NEW becomes "x".
			String networkDomainName = UserDataManager.getInstance().getUserSetting().getNetworkDomainName();
			if (TextUtils.isEmpty(networkDomainName)) {
				networkDomainName = NetConfig.GET_URL_NEW;
				UserDataManager.getInstance().getUserSetting().setNetworkDomainName(networkDomainName);
			} else {
				NetConfig.GET_URL_NEW = networkDomainName;
			}

			UMConfigure.setLogEnabled(true);
		} else {
			BaseConfig.IS_BAIBAO = false;
			Config.DEBUG = false;
			DebugLog.release();

			UMConfigure.setLogEnabled(false);
		}

		initSocialModule();

		ActivityRouter.injectRouter();
	}

	private static void initSocialModule() {
		// 友盟分享
		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(false);
		config.isOpenShareEditActivity(true);

		// SSO sign-in is used only when the Weibo app is installed on the device.
		if (AppUtil.isAppInstalled(baseContext, AppUtil.PACKAGE_NAME_WEIBO)) {
			config.setSinaAuthType(UMShareConfig.AUTH_TYPE_SSO);
		} else {
			config.setSinaAuthType(2);
		}

		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://www.sina.com");
		PlatformConfig.setQQZone(BaseConfig.QQ_APP_ID, BaseConfig.QQ_APP_SECRET);
		PlatformConfig.setWeixin(BaseConfig.WX_APP_ID, BaseConfig.WX_APP_SECRET);
		// The share config built above takes effect only once it is handed to the share API here.
		UMShareAPI.get(baseContext).setShareConfig(config);
	}

	/**
	 * Finds the running process whose pid equals this process's pid and returns its name. It
	 * returns null when none matches, and also when any exception is thrown, including a null
	 * process list being iterated.
	 */
	public static String getCurProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
				if (processInfo.pid == pid) {
					return processInfo.processName;
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Returns null until init has run with a non-null context.
	 */
	public static Context getBaseContext() {
		return baseContext;
	}
}
