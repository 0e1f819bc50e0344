/*
 * Uploads crash logs stored in the CrashBean table, on the IntentService worker thread, once per
 * start intent. It does nothing for builds whose version name is empty or contains debug. For
 * other builds it marks each unposted log as posted before sending it, deletes a log whose content
 * repeats the last one sent, and then deletes SmDataProvider files.
 */
package com.galbedex.sm.listeners;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.CrashBean;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Crash日志提交服务，检测缓存在db中的崩溃日志，并将其上传至服务器。
 *
 */
public class CrashDataUploadService extends IntentService {
    /**
     * Content of the last log sent by this instance, kept across intents and used to drop repeats;
     * for contents A, A, B it sends A, deletes the second A and sends B.
     */
    private String lastContent;
    private DBCommonSession<CrashBean> session;

    public CrashDataUploadService() {
        super("smCrash");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Calls stopSelf 60000 ms after the intent starts, if the intent is still being handled then.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 60000);
        try {
            session = new DBCommonSession<>(this, CrashBean.class);
            List<CrashBean> crashList = session.selectAll();
            if (crashList != null) {
                Logger.d("检测到报错日志。");
                String versionName = AppUtil.getAppVersionName(getApplicationContext());
                if (!TextUtils.isEmpty(versionName) && !versionName.contains("debug")) {
                    for (CrashBean bean : crashList) {
                        // Logs already marked posted stay in the table and do not change
                        // lastContent.
                        if (bean.getIsPosted() == 1) {
                            continue;
                        }
                        String content = bean.getContent();
                        if (TextUtils.equals(lastContent, content)) {
                            session.delete(bean);
                            continue;
                        }
                        lastContent = bean.getContent();
                        // The log is marked and saved before the request goes out, so it is
                        // skipped on later runs whatever the upload result; the response is only
                        // logged.
                        bean.setIsPosted(1);
                        session.insertOrUpdate(bean);
                        HttpManager.getPostObject().postCrashLog(bean.getMode(), bean.getScode(), bean.getUid(), bean.getContent(), new OkHttpUICallBack<String>() {
                            @Override
                            public void _onResponse(Call call, String response) throws IOException {
                                handleResponse(call, response);
                            }

                            public void handleResponse(Call call, String response) throws IOException {
                                Logger.d(response);
                            }
                        });
                    }
                    SmDataProvider.getInstance().deleteFiles(this, null);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Cancels the 60-second stop timer once handling ends, normally or by exception, and
            // releases the database helper.
            timer.cancel();
            session.releaseHelper();
        }
    }
}
