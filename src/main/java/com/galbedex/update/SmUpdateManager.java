/*
 * Checks the server for a newer app version and, when asked, shows an update dialog on the
 * foreground activity. checkSmUpdate sends the installed version name to the HTTP layer, and its
 * callback passes the response to the listener before handing it to checkUpdate. checkUpdate first
 * requests storage-write permission. It then builds the dialog text and picks a forced or optional
 * dialog. One shared instance is kept in a static field.
 */
package com.galbedex.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.sm.db.entity.SmUpdateJson;

public class SmUpdateManager {
    /**
     * The private constructor sets this field itself, so getInstance only calls new and then reads
     * the field.
     */
    private static SmUpdateManager updateManager = null;

    private SmUpdateManager() {
        updateManager = this;

    }

    /**
     * Double-checked locking: the unlocked check skips the monitor once an instance exists, and
     * the locked check stops two racing threads from both constructing one.
     */
    public static SmUpdateManager getInstance() {
        if (updateManager == null) {
            synchronized (SmUpdateManager.class) {
                if (updateManager == null) {
                    new SmUpdateManager();
                }
            }
        }

        return updateManager;
    }

    /**
     * 默认会弹出更新对话框
     *
     * @param showNoMoreBox 是否显示不再提醒框
     * @param listener      完成更新检查回调，不论是否有更新都可以通过监听回调进行处理
     */
    public void checkSmUpdate(final Context context, boolean showNoMoreBox, OnPassUpdateCheckListener listener) {
        checkSmUpdate(context, showNoMoreBox, true, listener);
    }

    public void checkSmUpdate(final Context context, final boolean showNoMoreBox,
                              final boolean showDialog, final OnPassUpdateCheckListener listener) {
        String anLiVersionName = AppUtil.getAppVersionName(context);
        // When auto-update is off or the version name is empty, no request is made and control
        // goes to the else branch, where only onPass fires.
        if (UserDataManager.getInstance().getUserSetting().isAutoUpdate() && !TextUtils.isEmpty(anLiVersionName)) {
            HttpManager.getGetModeImpl().isUpgradeApps(anLiVersionName,
                    new ResultUICallback<SmUpdateJson>() {

                        @Override
                        public void onNext(SmUpdateJson response) {
                            super.onNext(response);
                            // The listener hears of the response before any dialog, so it can act
                            // on it even when showDialog is false.
                            if (listener != null) {
                                listener.onNewVersion(response);
                            }
                            if (showDialog) {
                                checkUpdate(response, showNoMoreBox, listener);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A failed request is treated like no check: the listener gets onPass
                            // and no dialog appears.
                            if (listener != null) {
                                listener.onPass();
                            }
                        }
                    }.unShowDefaultMessage());
        } else if (listener != null) {
            listener.onPass();
        }
    }

    public static void checkUpdate(final SmUpdateJson response,
                                    final boolean showNomoreBox, final OnPassUpdateCheckListener listener) {
        Activity currentActivity = ActivityManagerUtil.getScreenManager()
                .currentActivity();
        // Without a live foreground activity nothing is shown and the listener is not called.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            final Activity activity = currentActivity;
            PermissionUtil.checkAndRequestPermissions(activity, new PermissionUtil.SimpleOnPermissionRequestCallback() {
                @Override
                public void onSuccess() {
                    String fileSize = "0m";
                    // Only a non-empty, all-digit length is parsed; anything else leaves the size
                    // at "0m".
                    if (!TextUtils.isEmpty(response.getFilelength()) && TextUtils.isDigitsOnly(response.getFilelength())) {
                        // Converts bytes to megabytes rounded to two decimals: 5242880 * 100 /
                        // 1024.0 / 1024 = 500.0, round gives 500, and / 100.0 gives 5.0, shown as
                        // "5.0m".
                        Double doubles = Double.valueOf(Math.round(Long.valueOf(response.getFilelength()) * 100 / 1024.0 / 1024) / 100.0);
                        fileSize = doubles + "m";
                    }
                    StringBuilder sbContent = new StringBuilder();
                    // Release notes arrive as one string separated by '#'; empty pieces are
                    // dropped, so "A##B" becomes the two lines A and B.
                    String[] contents = response.getContent().split("#");
                    for (int i = 0; i < contents.length; i++) {
                        if (!TextUtils.isEmpty(contents[i])) {
                            sbContent.append(contents[i]).append("\n");
                        }
                    }
                    sbContent.append("\n");
                    sbContent.append("更新包大小：" + fileSize);
                    // An isupdate value of "1" selects the forced dialog; any other value,
                    // including null, gives an optional one.
                    if (TextUtils.equals(response.getIsupdate(), "1")) {
                        // 需要强制更新
                        new UpdateDialog(
                                activity,
                                "新版本(" + response.getVersionname() + ")",
                                sbContent.toString())
                                .setNoShowAnyMoreCheckBox(showNomoreBox)
                                .setVersionName(response.getVersionname())
                                .setForceUpdate(true)
                                .setDownloadUrl(response.getUrl())
                                .setOnPassUpdateCheckListener(listener)
                                .setCacelClickListener(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Cancelling a forced update ends the whole process rather
                                        // than letting the current version keep running.
                                        System.exit(0);
                                    }
                                }).show();
                    } else {
                        // Same title, text and download settings as the forced dialog, but without
                        // the force flag or the exit-on-cancel handler.
                        new UpdateDialog(
                                activity,
                                "新版本(" + response.getVersionname() + ")",
                                sbContent.toString())
                                .setNoShowAnyMoreCheckBox(showNomoreBox)
                                .setVersionName(response.getVersionname())
                                .setDownloadUrl(response.getUrl())
                                .setOnPassUpdateCheckListener(listener).show();
                    }
                }


                @Override
                public void onFailed() {
                    // On denial only a toast is shown; the listener receives no callback on this
                    // path.
                    Toast.makeText(activity,
                            "应用未获得读写手机内容权限，无法下载应用", Toast.LENGTH_SHORT).show();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        }
    }

    /**
     * Empty implementations of every callback, so callers can override only the ones they need.
     */
    public static class SimpleOnPassUpdateCheckListener implements OnPassUpdateCheckListener {
        @Override
        public void onNewVersion(SmUpdateJson updateJson) {

        }

        @Override
        public void onUpdating() {

        }

        @Override
        public void onPass() {

        }
    }

    public interface OnPassUpdateCheckListener {
        /**
         * 获取到服务端版本信息
         */
        void onNewVersion(SmUpdateJson updateJson);

        void onUpdating();

        /**
         * 未进行更新检查或检查失败
         */
        void onPass();
    }

}
