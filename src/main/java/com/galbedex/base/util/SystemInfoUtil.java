/*
 * Keeps the login name and password of the foreground login in a private preferences file, through
 * one lazily created shared instance.
 */
package com.galbedex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机保存的前台登录信息（SharedPreferences "sm_system_info"）。
 */
public class SystemInfoUtil {

    private static final String PREFS_NAME = "sm_system_info";
    private static final String KEY_LOGIN_NAME = "register_login_name";
    private static final String KEY_PASSWORD = "register_password";

    /**
     * volatile so the double-checked locking below hands other threads a fully built instance.
     */
    private static volatile SystemInfoUtil instance;

    private final SharedPreferences preferences;

    private SystemInfoUtil(Context context) {
        // The application context is taken so the long-lived instance does not hold on to the
        // caller's activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SystemInfoUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SystemInfoUtil.class) {
                if (instance == null) {
                    instance = new SystemInfoUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 保存登录名与密码（登录成功后调用）。
     */
    public void saveRegisterInfo(String loginName, String password) {
        // apply writes to disk asynchronously and returns at once.
        preferences.edit()
                .putString(KEY_LOGIN_NAME, loginName)
                .putString(KEY_PASSWORD, password)
                .apply();
    }
}
