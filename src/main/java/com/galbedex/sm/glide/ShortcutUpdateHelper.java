/*
 * Manages the app's home-screen shortcut through the legacy launcher content provider and install
 * and uninstall broadcasts. It also parses a "#"-separated update string and shows an UpdateDialog
 * on the current activity. Each shortcut method makes one query or sends one broadcast, and keeps
 * no state. showUpdateDialog returns true only when it actually shows a dialog.
 */
package com.galbedex.sm.glide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.WelcomeActivity;
import com.galbedex.update.UpdateDialog;

/**
 * 快捷方式创建删除 和 版本更新
 */
public class ShortcutUpdateHelper {

    public boolean hasShortcut(Activity activity) {
        boolean result = false;
        // Looks for launcher favorites whose title equals the trimmed app name; a null cursor
        // (provider missing or not readable) gives false, and any matching row gives true.
        final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
        final Cursor c = activity.getContentResolver().query(CONTENT_URI, new String[] {
                "title", "iconResource"
        }, "title=?", new String[] { activity.getString(R.string.app_name).trim()
        }, null);
        if (c != null) {
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        }
        return result;
    }

    /**
     * 删除快捷方式
     * @param context
     */
    public static void removeShortcut(Context context){
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        String appName = null;
        // If the label lookup fails, the exception is swallowed and the broadcast goes out with a
        // null name.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {

        }

        //添加shortcut名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        //获取应用的启动intent，用于匹配要删除的shortcut
        Intent current = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher matches the shortcut to remove by its name together with this launch
        // intent.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, current);
        context.sendBroadcast(shortcut);
    }

    public void addShortcut(Activity activity) {
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                activity.getString(R.string.app_name));
        // Setting duplicate to false asks the launcher not to add a second shortcut with the same
        // name.
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(activity, WelcomeActivity.class.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        Intent.ShortcutIconResource iconRes =Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        activity.sendBroadcast(shortcut);
    }

    /**
     * Expects "yes#force#sizeBytes#version[#message...]" with at least four fields; a null string
     * throws NullPointerException. The startsWith check is followed by an exact check on the first
     * field, so "yesX#..." returns false.
     */
    public static boolean showUpdateDialog(String isUpdata, boolean showCheckBox) {
        if (isUpdata.startsWith("yes")) {
            String[] s = isUpdata.split("#");
            if (s.length < 4) {
                return false;
            }
            if (TextUtils.equals(s[0], "yes")) {
                String isForce = s[1];
                String packageS = "";
                if (!TextUtils.isEmpty(s[2]) && TextUtils.isDigitsOnly(s[2])) {
                    // Integer division by 1024 happens first, then floating division by 1024.0.
                    // Example: 1572864 gives 1536, then 1.5, so the text is "1.5m". An empty or
                    // non-digit field leaves the text empty. A digit string beyond long range
                    // makes Long.valueOf throw.
                    double size = Long.valueOf(s[2]) / 1024L / 1024.0;
                    packageS = size + "m";
                }
                String newVersion = s[3];
                StringBuilder sb = new StringBuilder();
                String updateMsg = "";
                // Example: "yes#no#5242880#2.1#Fix#More" gives "Fix\n\nMore\n\n" followed by the
                // size label and "5.0m", with the extra break only before field 5. With exactly
                // four fields, the message and the size line are both left empty.
                if (s.length > 4) {

                    for (int i = 4; i < s.length; i++) {
                        if (!TextUtils.isEmpty(s[i])) {
                            if (i == 5) {
                                sb.append("\n");
                            }
                            sb.append(s[i]).append("\n");
                        }
                    }
                    updateMsg = sb.append("\n").append("更新包大小：").append(packageS).toString();
                }

                Activity currentActivity = ActivityManagerUtil.getScreenManager()
                        .currentActivity();

                // With no current activity, or one that is finishing, nothing is shown and the
                // method returns false.
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    // On a forced update, cancelling the dialog ends the process through
                    // System.exit(0).
                    if (TextUtils.equals(isForce, "yes")) {

                        new UpdateDialog(currentActivity, "新版本(" + newVersion + ")", updateMsg)
                                .setNoShowAnyMoreCheckBox(showCheckBox)
                                .setCacelClickListener(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.exit(0);
                                    }
                                })
                                .show();
                    } else {
                        new UpdateDialog(currentActivity, "新版本(" + newVersion + ")", updateMsg)
                                .setNoShowAnyMoreCheckBox(showCheckBox)
                                .show();
                    }
                    return true;
                }

            }
        }
        return false;
    }
}
