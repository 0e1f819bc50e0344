/*
 * Registers the application with ActivityManagerUtil's screen manager, preferring the application
 * context, and does nothing for a null context or one that is not an Application.
 */
package com.galbedex.comment.util;

import android.app.Application;
import android.content.Context;

/**
 * 界面工具的初始化入口。SmApp.onCreate 调用 init，之后 ActivityManagerUtil 才能知道打开着的页面。
 */
public class UIUtils {

    private UIUtils() {
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app instanceof Application) {
            ActivityManagerUtil.getScreenManager().register((Application) app);
        }
    }
}
