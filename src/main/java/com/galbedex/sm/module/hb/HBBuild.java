package com.galbedex.sm.module.hb;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 红包、签到模块的入口：SmApp 启动时调用 init 保存应用上下文，模块内的页面通过 getContext 取用。
 * The module's routes (sign-in, red pocket) are registered by SmApp itself.
 */
public class HBBuild {

    /**
     * Only the application context is stored, so this static field does not hold an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Only the first call stores the context; later calls are ignored.
     */
    public static void init(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
    }

    /** the application context given to init, or null before init */
    public static Context getContext() {
        return context;
    }
}
