/*
 * Static helpers that wrap Android system services and package queries. Most of them check their
 * input for null and turn expected failures, such as a missing package, a missing permission or an
 * intent that cannot start, into a fallback return value instead of an exception. The device
 * identifier chains three sources in order and saves a generated value in SharedPreferences; its
 * asynchronous form first goes through PermissionUtil. The settings openers share
 * startActivitySafely and fall back to the app details page when a more specific screen cannot be
 * started.
 */
package com.galbedex.comment.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.util.Map;
import java.util.UUID;


/**
 * 应用相关的工具：manifest 的 meta-data、版本名、缓存目录、已安装应用的检查、
 * SharedPreferences 读写、软键盘、剪贴板、网络类型和设备标识等。
 */
public class AppUtil {

    public static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
    public static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";

    /** 拿不到设备号时生成的安装标识保存在这里 */
    private static final String SP_DEVICE = "sm_device";
    private static final String SP_DEVICE_ID = "device_id";

    /** getIMEI 的异步结果 */
    public interface OnDeviceIdListener {
        /**
         * Receives the value the synchronous getIMEI(Context) returns.
         */
        void onResult(String deviceId);
    }

    private AppUtil() {
    }

    /**
     * 读取 application 节点下的 meta-data，数字类型的值也以字符串返回；没有时返回 null。
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            // Bundle.get returns the typed value, so an integer meta-data 10 comes back as "10"
            // and a boolean as "true".
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 应用的版本名，读取失败时返回空字符串 */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A manifest may omit versionName, hence the null check.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 应用的缓存目录，外部存储可用时用外部缓存目录（大文件放这里），否则用内部缓存目录 */
    public static String getAppCachePath(Context context) {
        File dir = null;
        // Unlike most helpers here, this one needs a non-null context. getExternalCacheDir can
        // still return null when storage is mounted, so the internal directory is the final
        // fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /** 应用内部的缓存目录 */
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    /** 外部存储（不可用时为应用数据分区）的剩余空间，单位 MB */
    public static long getSDFreeSize() {
        File path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            long bytes;
            // getAvailableBytes exists from API 18; older releases multiply blocks by block size,
            // casting to long first so the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytes = stat.getAvailableBytes();
            } else {
                bytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
            // Truncates to whole MB, e.g. 1572864 bytes (1.5 MB) gives 1.
            return bytes / (1024 * 1024);
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot read; that case reports
            // 0 MB.
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 把 map 里的每一项写进名为 name 的 SharedPreferences，其他已有的项保持不变。
     */
    public static void saveToSharePreference(Context context, String name, Map<String, String> map) {
        if (context == null || map == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A null value makes putString drop that key, since SharedPreferences treats it like
            // remove.
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes to disk asynchronously, but reads in this process see the new values at
        // once.
        editor.apply();
    }

    /**
     * 读取名为 name 的 SharedPreferences 里的这些 key，返回的 map 含每个 key，没有保存过的值为 null。
     */
    public static Map<String, String> getFromSharePreferences(Context context, String name, String[] keys) {
        // Duplicate keys collapse into a single entry.
        Map<String, String> result = new ArrayMap<>();
        if (keys == null) {
            return result;
        }
        // A null context yields a map with every key set to null.
        SharedPreferences sp = context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        for (String key : keys) {
            String value = null;
            if (sp != null) {
                try {
                    value = sp.getString(key, null);
                } catch (ClassCastException e) {
                    // A key stored with another type, such as int or boolean, throws in getString;
                    // its value is then read from getAll and turned into text, so an int 3 becomes
                    // "3".
                    value = String.valueOf(sp.getAll().get(key));
                }
            }
            result.put(key, value);
        }
        return result;
    }

    /** 同上，key 逐个传入 */
    public static Map<String, String> getFromSharePreferences(Context context, String name, String key, String... moreKeys) {
        int more = moreKeys == null ? 0 : moreKeys.length;
        // key always comes first, followed by moreKeys in order; a null moreKeys array gives a
        // single key.
        String[] keys = new String[more + 1];
        keys[0] = key;
        if (more > 0) {
            System.arraycopy(moreKeys, 0, keys, 1, more);
        }
        return getFromSharePreferences(context, name, keys);
    }

    /** 收起 view 所在窗口的软键盘 */
    public static void closeInputWindow(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 让 view 获得焦点并弹出软键盘 */
    public static void showSoftInputWindow(View view) {
        if (view == null) {
            return;
        }
        // requestFocus fails on a view that cannot take focus, so focusability is set first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
            // ignore it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 复制文字到剪贴板，toast 不为空时提示它 */
    public static void copyToBoard(Context context, String text, String toast) {
        if (context == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        // A null text becomes an empty clip; "text" is only the clip's label.
        cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /** 资源 id 的名字（例如 R.id.login_btn 得到 "login_btn"），没有名字时返回 id 的数字 */
    public static String getResourceNameFromResId(Context context, int resId) {
        // View.NO_ID (-1) has no resource entry, so it short-circuits to "-1".
        if (context == null || resId == View.NO_ID) {
            return String.valueOf(resId);
        }
        try {
            return context.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(resId);
        }
    }

    /**
     * 当前联网的类型，取值同 ConnectivityManager.TYPE_WIFI(1)、TYPE_MOBILE(0) 等；没有联网时为 -1。
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkInfoType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        // Without the network-state permission, getActiveNetworkInfo throws SecurityException,
        // which is reported as not connected (-1).
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return -1;
            }
            return info.getType();
        } catch (SecurityException e) {
            return -1;
        }
    }

    /**
     * 设备标识：有读取手机状态的权限时取设备号，取不到时用 ANDROID_ID，
     * 再取不到时用首次生成并保存下来的安装标识。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        // From Android 10 (Q) on, the device id is not read at all, so the chain starts at
        // ANDROID_ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (RuntimeException e) {
                // getDeviceId can throw, for example a SecurityException; that simply moves on to
                // the next source.
                id = null;
            }
        }
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (RuntimeException e) {
                id = null;
            }
        }
        // Last resort: a random UUID with the dashes removed, 32 hex characters, saved on first
        // use so later calls return the same value while app data is kept.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE);
            id = sp.getString(SP_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(SP_DEVICE_ID, id).apply();
            }
        }
        // Never null or empty for a non-null context, because the generated fallback is never
        // empty.
        return id;
    }

    /**
     * 先申请读取手机状态的权限（已有或被拒绝都会继续），再把设备标识交给 listener。
     */
    public static void getIMEI(final Activity activity, final OnDeviceIdListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        // The same Runnable serves both grant and denial, so the listener gets an identifier
        // either way.
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                listener.onResult(getIMEI(activity));
            }
        };
        // On a FragmentActivity the listener runs after the user answers; if the request fragment
        // is recreated before then, it drops its callback and the listener is not called.
        PermissionUtil.checkAndRequestPermissions(activity, deliver, deliver, Manifest.permission.READ_PHONE_STATE);
    }

    /** 打开本应用的通知设置页 */
    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent();
        // From API 26 the public action with EXTRA_APP_PACKAGE is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 to 25 use the same action string, with app_package and app_uid extras
            // instead.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Below API 21 the app details page is opened directly.
            openAppDetailSetting(context);
            return;
        }
        // If this intent cannot be started, the details page is the fallback.
        if (!startActivitySafely(context, intent)) {
            openAppDetailSetting(context);
        }
    }

    /** 打开系统的自启动管理页，找不到时打开本应用的详情页 */
    public static void openAutoStartSetting(Context context) {
        // Tried in array order; the first one that resolves and starts wins.
        ComponentName[] components = {
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
                new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
        };
        PackageManager pm = context.getPackageManager();
        for (ComponentName component : components) {
            Intent intent = new Intent();
            intent.setComponent(component);
            // resolveActivity skips components absent on this device; a present one that still
            // refuses to start fails in startActivitySafely, and the loop moves on.
            if (pm.resolveActivity(intent, 0) != null && startActivitySafely(context, intent)) {
                return;
            }
        }
        openAppDetailSetting(context);
    }

    private static void openAppDetailSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startActivitySafely(context, intent);
    }

    private static boolean startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting from a non-Activity context, such as an Application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            // ActivityNotFoundException and SecurityException are both RuntimeExceptions, so
            // either one yields false.
            return false;
        }
    }
}
