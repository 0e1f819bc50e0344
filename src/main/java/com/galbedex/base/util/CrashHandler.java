/*
 * Records uncaught exceptions as CrashBean rows in the local database and then hands each crash on
 * to the handler that was installed before this one. getInstance returns the single instance. init
 * must run first to capture the application context and the previous handler. uncaughtException
 * then saves the stack trace, device, app version and user id before passing control on.
 */
package com.galbedex.base.util;

import android.content.Context;
import android.os.Build;

import com.galbedex.base.UserDataManager;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.CrashBean;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常收集：未捕获的异常写入数据库（CrashBean，待 CrashDataUploadService 上传），然后交回原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * volatile, so the double-checked locking in getInstance cannot hand another thread a
     * half-built instance.
     */
    private static volatile CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Installs this handler. A repeated call keeps the handler found the first time.
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held for the
        // life of the process.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own default and
        // recurse on every crash.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while saving is caught, so the crash still reaches the previous handler or
        // ends the process.
        try {
            saveCrash(throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrash(Throwable throwable) throws Exception {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();

        CrashBean bean = new CrashBean();
        bean.setMode(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        bean.setScode(AppUtil.getAppVersionName(context));
        bean.setUid(String.valueOf(UserDataManager.getInstance().getUserId()));
        bean.setContent(writer.toString());
        bean.setTime(System.currentTimeMillis());
        // 0 marks the row as not yet uploaded.
        bean.setIsPosted(0);

        DBCommonSession<CrashBean> session = new DBCommonSession<>(context, CrashBean.class);
        try {
            session.insert(bean);
        } finally {
            session.releaseHelper();
        }
    }
}
