/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize): the
 * application context that UMShareAPI.get was given, for code that needs a context anywhere.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context context) {
        ContextUtil.context = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
