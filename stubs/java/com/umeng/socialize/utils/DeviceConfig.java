/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize): holds the
 * application context that UMShareAPI.get was given.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
