/*
 * Checks and requests Android runtime permissions and reports one success or failure to a
 * callback. Permissions already granted, and every request below API 23, succeed synchronously.
 * Otherwise the missing subset goes to a headless RequestFragment added to the Activity, which
 * asks the system, receives the answer and reports it, then removes itself. An Activity without a
 * support fragment manager falls back to a plain system request whose answer this class never
 * sees.
 */
package com.galbedex.comment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已全部获得时立即回调成功，否则向用户申请，全部同意才算成功。
 * 申请结果由一个不显示界面的 Fragment 接收，所以调用方的 Activity 不用转发 onRequestPermissionsResult。
 */
public class PermissionUtil {

    private static final String FRAGMENT_TAG = "sm_permission_request";
    /**
     * Used both by RequestFragment and by the fallback request; results with any other code are
     * ignored.
     */
    private static final int REQUEST_CODE = 0x5e1;

    /** 申请结果的回调；onFailed 默认什么也不做 */
    public static abstract class SimpleOnPermissionRequestCallback {
        /** 权限全部获得 */
        public abstract void onSuccess();

        /** 有权限被拒绝 */
        public void onFailed() {
        }
    }

    private PermissionUtil() {
    }

    public static void checkAndRequestPermissions(Activity activity, SimpleOnPermissionRequestCallback callback,
                                                  String... permissions) {
        // A null activity or callback returns without calling anything.
        if (activity == null || callback == null) {
            return;
        }
        // Only the missing permissions are requested; asking for camera and storage with camera
        // already granted requests just storage.
        List<String> missing = getMissingPermissions(activity, permissions);
        if (missing.isEmpty()) {
            callback.onSuccess();
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // A destroyed manager cannot run transactions, so that case takes the fallback path
            // below.
            if (!fm.isDestroyed()) {
                RequestFragment fragment = new RequestFragment();
                Bundle args = new Bundle();
                args.putStringArray(RequestFragment.ARG_PERMISSIONS, missing.toArray(new String[0]));
                fragment.setArguments(args);
                // The callback is a plain field rather than an argument because it cannot go into
                // a Bundle, so it is lost if the fragment is recreated.
                fragment.callback = callback;
                // commitAllowingStateLoss lets the add go through even after the Activity has
                // saved its state, where commit would throw.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                return;
            }
        }
        // 不是 FragmentActivity 时收不到申请结果：弹出系统申请框，本次按未获得处理
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        callback.onFailed();
    }

    /** 同上，获得权限时执行 onGranted，被拒绝时执行 onDenied（都可为 null） */
    public static void checkAndRequestPermissions(Activity activity, final Runnable onGranted, final Runnable onDenied,
                                                  String... permissions) {
        checkAndRequestPermissions(activity, new SimpleOnPermissionRequestCallback() {
            @Override
            public void onSuccess() {
                if (onGranted != null) {
                    onGranted.run();
                }
            }

            @Override
            public void onFailed() {
                if (onDenied != null) {
                    onDenied.run();
                }
            }
        }, permissions);
    }

    /** 打开本应用的详情设置页，让用户手动授权 */
    public static void openPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Required when starting from a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // Falls back to the general settings screen; this second start is outside the try, so
            // an exception from it reaches the caller.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static List<String> getMissingPermissions(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        // Below API 23 nothing is reported missing, so the caller gets onSuccess at once; a null
        // array behaves the same way.
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * 发出申请并接收结果的无界面 Fragment；收到结果后移除自己。
     * 被系统重建时已没有回调，直接移除。
     */
    public static class RequestFragment extends Fragment {
        static final String ARG_PERMISSIONS = "permissions";

        /**
         * Set by checkAndRequestPermissions just before the fragment is added, and cleared once it
         * has been used.
         */
        SimpleOnPermissionRequestCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissions = getArguments() == null ? null : getArguments().getStringArray(ARG_PERMISSIONS);
            // savedInstanceState is non-null only when the fragment is recreated, and callback is
            // null then too; such an instance removes itself without asking.
            if (callback == null || permissions == null || savedInstanceState != null) {
                removeSelf();
                return;
            }
            // Fragment.requestPermissions sends the answer back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, which occurs when the request is interrupted, counts as
            // denied; otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            // Clearing the field before the call turns a repeated result for this fragment into a
            // no-op.
            SimpleOnPermissionRequestCallback cb = callback;
            callback = null;
            removeSelf();
            if (cb != null) {
                if (granted) {
                    cb.onSuccess();
                } else {
                    cb.onFailed();
                }
            }
        }

        private void removeSelf() {
            // getFragmentManager returns null once the fragment is detached, and then there is
            // nothing to remove.
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
