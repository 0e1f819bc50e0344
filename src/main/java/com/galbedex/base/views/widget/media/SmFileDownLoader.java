/*
 * Keeps a singleton that starts FileDownloader tasks for SmDownloadJson records and mirrors each
 * task's id, status and byte counts into a per-user table through DBCommonSession, broadcasting
 * each change on the com.galbedex.sm.file_download action. init must run first: it sets up the
 * library and stores the application context that the database steps need. A record download fixes
 * the file path, deletes finished rows for the same URL and path, then creates a task. That task's
 * pending callback inserts the row, and its later callbacks update it through a lazily created
 * shared session, which is released once every row of the user is complete. Separately, a
 * five-thread pool streams plain URL downloads into a directory with OkHttpUtil and reports to an
 * OnFileDownloadListener, and a cache check looks for a file by the name taken from its URL.
 */
package com.galbedex.base.views.widget.media;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.debug.log.DebugLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.NetLib;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.net.impl.RxMainThreadScheduler;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmDownloadJson;
import com.galbedex.sm.db.entity.UserSystem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Response;

/**
 * 文件下载管理
 * 使用 FileDownloader 下载文件，并通过 DBCommonSession<SmDownloadJson> 在本地记录、管理下载任务。
 */
public class SmFileDownLoader {
    /**
     * Application context stored by init and null until then; while it is null,
     * checkAndStartDownloadService returns at once and the record download skips its cleanup.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * Created on first getInstance call; the private constructor leaves this as the only instance.
     */
    private static SmFileDownLoader instance;
    /**
     * Shared session for the task callbacks. insertNewTaskIntoDB creates it when null, and
     * notifyTaskStateChanged updates through it, then releases and nulls it once all of the user's
     * rows are complete. Both touch it only inside blocks synchronized on this instance. While it
     * is null, notifyTaskStateChanged skips both its update and its broadcast.
     */
    private DBCommonSession<SmDownloadJson> fileDBSession;
    /**
     * Five fixed worker threads used only by the URL-to-directory download; FileDownloader tasks
     * do not run on it.
     */
    private static ExecutorService downloadThreadPool = Executors.newFixedThreadPool(5);

    /**
     * These codes are compared directly with task.getStatus() and with checkUrlDownloadState
     * results, so each must hold the same number the download library reports for that state.
     */
    public static final int INVALID_STATUS = 0;// 无效状态
    public static final int pending = 1;// 准备下载
    public static final int connected = 2;// 正在连接
    public static final int progress = 3;// 下载进度
    public static final int blockComplete = 4;// 文件下载完成
    public static final int completed = -3;// 文件下载完成
    public static final int retry = 5; // 重试
    public static final int started = 6;// 开始下载
    public static final int paused = -2;// 暂停下载
    private static final int error = -1;// 下载失败
    public static final int warn = -4;// 警告

    public static final int toLaunchPool = 10;// 转移任务到线程池执行
    public static final int toFileDownloadService = 11;// 转移任务到fileDownloadService 执行


    /**
     * 获取下载状态文字
     * @param state 下载状态
     * @param downloadProgress 下载进度
     * @return 状态文字
     */
    public String getDownloadString(int state, int downloadProgress) {
        // Any code not matched below falls through and returns this empty string.
        String content = "";
        if (state == pending) {
            content = "准备下载";
        } else if (state == started || state == toFileDownloadService) {
            content = "正在下载";
        } else if (state == connected) {
            content = "正在连接";
        } else if (state == progress) {
            // Only the progress state shows a percentage, e.g. state 3 with downloadProgress 45
            // gives the download text followed by "45%".
            content = "下载" + downloadProgress + "%";
        } else if (state == blockComplete || state == completed || state == toLaunchPool) {
            // blockComplete, completed and toLaunchPool all read as finished.
            content = "完成";
        } else if (state == retry) {
            content = "重试中";
        } else if (state == paused) {
            content = "暂停";
        } else if (state == warn) {
            // warn shows the same text as pending.
            content = "准备下载";
        } else if (state == INVALID_STATUS) {
            content = "无效状态";
        } else if (state == error) {
            content = "下载失败";
        }
        return content;
    }

    private SmFileDownLoader() {
    }

    /**
     * The first call creates the instance under the class lock; later calls return it without
     * locking.
     */
    public static SmFileDownLoader getInstance() {
        if (instance == null) {
            synchronized (SmFileDownLoader.class) {
                if (instance == null) {
                    instance = new SmFileDownLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化下载库
     */
    public static void init(Context context) {
        // A null context leaves the library unset and mContext null, so the database steps
        // elsewhere stay disabled.
        if (context == null) {
            return;
        }
        // FileDownloader posts callbacks to the UI thread once every 1000 ms, a few at a time, so
        // each task reports its progress at most once a second (download) and none queue up.
        FileDownloader.setGlobalPost2UIInterval(1000);
        // The application context is stored rather than the caller's, so the static field does not
        // hold on to the caller's own context.
        FileDownloader.setup(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    /**
     * Wi-Fi 环境下绑定下载服务；否则将未完成的任务标记为暂停并暂停所有下载
     */
    public void checkAndStartDownloadService() {
        // Without init there is no context to read the network type or open the database, so
        // nothing happens.
        if (mContext == null) {
            return;
        }
        new RxAsyncHandler<Integer>() {
            @Override
            public Integer doSomethingBackground() {
                // Network type 1 returns 1 straight away, leaving stored states untouched, and
                // onNext then binds the download service; any other type goes through the pause
                // pass below.
                if (AppUtil.getNetworkInfoType(mContext) == 1) {
                    return 1;
                }
                DBCommonSession<SmDownloadJson> session = null;
                try {
                    UserSystem sys = UserDataManager.getInstance().getUserSystem();
                    // With no user system the uid falls back to 0, so rows saved without a
                    // signed-in user are still matched.
                    long uid = sys != null ? sys.getUserId() : 0;
                    Map<String, Object> query_uid = new ArrayMap<>();
                    query_uid.put("uid", uid);
                    session = new DBCommonSession<SmDownloadJson>(mContext,
                            SmDownloadJson.class);
                    List<SmDownloadJson> downloadArray = session.select(query_uid);
                    // Each row of the user that is neither completed nor blockComplete is
                    // rewritten as paused, so the stored states agree with the pauseAll issued in
                    // onNext.
                    for (SmDownloadJson downloadJson : downloadArray) {
                        if (downloadJson.getState() == completed
                                || downloadJson.getState() == blockComplete) {
                            continue;
                        }
                        downloadJson.setState(paused);
                        session.update(downloadJson);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (session != null) {
                        // The local session is released on every path, including after an error.
                        session.releaseHelper();
                    }
                }
                return 0;
            }

            @Override
            public void onNext(Integer integer) {
                if (integer == 1) {
                    FileDownloader.getImpl().bindService();
                } else {
                    FileDownloader.getImpl().pauseAll();
                }
            }
        }.execute();
    }

    /**
     * 通知下载任务状态更改
     *
     * @param task      下载任务
     * @param state     下载状态
     * @param type      广播的状态类型
     */
    private void notifyTaskStateChanged(final BaseDownloadTask task,
                                        final int state, final String type) {
        // A word that comes late from a paused task, once it is started again under its id, is no
        // longer that task's state.
        BaseDownloadTask.IRunningTask running = FileDownloadList.getImpl().get(task.getId());
        // Only a task that has been replaced under its id is dropped; a null entry, as for a task
        // no longer running, still proceeds to the update.
        if (running != null && running.getOrigin() != task) {
            return;
        }
        new RxAsyncHandler<Integer>() {
            @Override
            public Integer doSomethingBackground() {
                // The shared session is released and created by these background tasks on other
                // threads: each one runs alone.
                synchronized (SmFileDownLoader.this) {
                // Until insertNewTaskIntoDB has opened a session, or after one was released,
                // returning 0 skips both the row update and the broadcast.
                if (fileDBSession == null) {
                    return 0;
                }
                try {
                    SmDownloadJson downloadJson = null;
                    UserSystem sys = UserDataManager.getInstance().getUserSystem();
                    long uid = sys != null ? sys.getUserId() : 0;
                    Map<String, Object> query_map = new ArrayMap<>();
                    query_map.put("uid", uid);
                    query_map.put("id", task.getId());
                    // The row is matched by user and task id; if none exists nothing is updated,
                    // but the completion check and the broadcast still go ahead.
                    List<SmDownloadJson> selected = fileDBSession.select(query_map);
                    if (selected != null && !selected.isEmpty()) {
                        downloadJson = selected.get(0);
                        downloadJson.setState(state);
                        // Current bytes are always overwritten, while the stored total is kept
                        // when the task does not yet know its size (0 or less).
                        downloadJson.setCurrent(task.getLargeFileSoFarBytes());
                        if (task.getLargeFileTotalBytes() > 0) {
                            downloadJson.setTotal(task.getLargeFileTotalBytes());
                        }
                        fileDBSession.update(downloadJson);
                    }
                    // 下载完成时检查是否可以释放数据库会话
                    if (state == completed || state == blockComplete) {
                        // Counts the user's finished rows. E.g. three rows with two completed and
                        // one paused give num 2 against size 3, so the session stays open. Once
                        // all three are complete it is released and nulled, and the next pending
                        // callback opens a new one.
                        Map<String, Object> uid_map = new ArrayMap<>();
                        uid_map.put("uid", uid);
                        List<SmDownloadJson> array = fileDBSession.select(uid_map);
                        if (array != null) {
                            int num = 0;
                            for (SmDownloadJson downJson : array) {
                                if (downJson.getState() == blockComplete || downJson.getState() == completed) {
                                    ++num;
                                }
                            }
                            if (num == array.size()) {// 所有下载任务完成
                                fileDBSession.releaseHelper();
                                fileDBSession = null;
                            }
                        } else {
                            // A null result list is also treated as nothing left to track, so the
                            // session is released.
                            fileDBSession.releaseHelper();
                            fileDBSession = null;
                        }
                    }
                } catch (SQLException e) {
                    // Errors are logged and the block still returns 1, so the broadcast goes out
                    // even if the row was not saved.
                    e.printStackTrace();
                }
                return 1;
                }
            }

            @Override
            public void onNext(Integer integer) {
                if (integer == 1) {
                    // onNext reads the task again when it runs, so the status and byte counts
                    // logged and broadcast are those at delivery time, not the values written
                    // above.
                    DebugLog.log("下载任务" + task.getId() + "状态变更：" + task.getStatus());
                    DebugLog.log("文件大小：" + task.getLargeFileTotalBytes() + "，已经下载：" + task.getLargeFileSoFarBytes());
                    // The extras carry the task id, the bytes so far and the total, all read from
                    // the task rather than from the row.
                    Intent intent = new Intent("com.galbedex.sm.file_download");
                    intent.putExtra("task_id", task.getId());
                    intent.putExtra("task_progress", task.getLargeFileSoFarBytes());
                    intent.putExtra("task_total", task.getLargeFileTotalBytes());
                    // A task already finished at delivery gets the completed state name whatever
                    // callback scheduled this; otherwise the type passed in is sent.
                    if (task.getStatus() == completed || task.getStatus() == blockComplete) {// 下载完成
                        intent.putExtra("task_state", "task_state_completed");
                    } else {
                        intent.putExtra("task_state", type);
                    }
                    NetLib.getContext().sendBroadcast(intent);
                    if (mContext != null) {
                        FileDownloadService.Companion.notifyDownloadDataChanged(mContext);
                    }
                }
            }
        }.execute();
    }

    /**
     * 是否已经提示过数据流量环境下载
     */
    public boolean isShowWifiDialog = false;

    /**
     * 检查下载策略，数据流量环境下提示，Wi-Fi下直接开始下载
     */
    public void download(final Context context, final SmDownloadJson json) {
        // Network type 1, or a prompt already shown once on this instance, starts the download at
        // once with wifiReq false.
        int networkType = AppUtil.getNetworkInfoType(context);
        if (networkType == 1 || getInstance().isShowWifiDialog) {
            getInstance().download(json, false);
        } else {
            String size = "未知";
            // The size text stays unknown when total is 0 or less. From 1048576 bytes up it is
            // given in M, e.g. 3145728 bytes divides to 3. Below that it is given in K, e.g.
            // 512000 bytes gives 500. Both are passed to getDecimalPointString with 2.
            if (json.getTotal() > 0) {
                if (json.getTotal() >= 1048576) {
                    size = StringUtil.getDecimalPointString(
                            (double) json.getTotal() / (double) 1048576, 2) + "M";
                } else {
                    size = StringUtil.getDecimalPointString(
                            (double) json.getTotal() / (double) 1024, 2)
                            + "K";
                }
            }
            // Set before the dialog shows, so later downloads skip the prompt even if the user
            // cancels this one.
            getInstance().isShowWifiDialog = true;
            SmDefaultDialog.Builder dialog = new SmDefaultDialog.Builder(context)
                    .setMessage(String.format(Locale.CHINESE,
                            "当前是数据流量环境，文件大小：%1s。是否下载？", size));
            dialog.setPositiveButton("下载", new SmDefaultDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    dialog.dismiss();
                    // Confirming starts the same record download; the cancel button is given no
                    // listener.
                    getInstance().download(json, false);
                }
            });
            dialog.setNegativeButton("取消", null);
            dialog.show();
        }
    }

    /**
     * 开始下载指定的SmDownloadJson 数据
     *
     * @param wifiReq true：仅Wi-Fi下载
     */
    public void download(final SmDownloadJson json, boolean wifiReq) {
        // The stored file path is built from the record's directory and the name taken from the
        // URL, while a display file name already on the record is kept.
        final String fileName = StringUtil.getNameFromUrl(json.getUrl());
        File dir = new File(json.getDirpath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filePath = dir.getPath() + File.separator + fileName;
        if (TextUtils.isEmpty(json.getFileName())) {
            json.setFileName(fileName);
        }
        json.setFilepath(filePath);
        // Asks the library for the status of this URL and path before any database work.
        int state = getInstance().checkUrlDownloadState(json.getUrl(),
                json.getFilepath());
        // These literals are pending, started, progress, connected and retry. A task in any of
        // them is left alone, so the same file is not started twice; paused, failed, completed or
        // unknown ones go on.
        if (state == 1 || state == 6 || state == 3 ||
                state == 2 || state == 5) {// 正在下载中不需要处理
            return;
        }
        new RxAsyncHandler<Integer>() {
            @Override
            public Integer doSomethingBackground() {
                // Without a context the cleanup is skipped, but onNext still runs and starts the
                // task.
                if (mContext == null) {
                    return 0;
                }
                DBCommonSession fileDBSession = null;
                try {
                    fileDBSession = new DBCommonSession<SmDownloadJson>(mContext,
                            SmDownloadJson.class);
                    UserSystem sys = UserDataManager.getInstance().getUserSystem();
                    long uid = sys != null ? sys.getUserId() : 0;
                    Map<String, Object> query_map = new ArrayMap<>();
                    query_map.put("uid", uid);
                    query_map.put("url", json.getUrl());
                    query_map.put("filepath", json.getFilepath());
                    List<SmDownloadJson> selected = fileDBSession.select(query_map);
                    List<SmDownloadJson> removeJson = new ArrayList<>();
                    // Rows for the same user, URL and path that already finished are cleared from
                    // the library under their old id and deleted. A finished earlier download of
                    // this file then leaves no row or library record behind before the new task's
                    // pending callback inserts its own.
                    for (SmDownloadJson json : selected) {
                        if (json.getState() == completed || json.getState() == blockComplete) {
                            FileDownloader.getImpl().clear(json.getId(), json.getFilepath());
                            removeJson.add(json);
                        }
                    }
                    // Errors are only logged and the session is released on every path; onNext
                    // starts the task regardless of the return value.
                    fileDBSession.deleteList(removeJson);
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (fileDBSession != null) {
                        fileDBSession.releaseHelper();
                    }
                }
                return 0;
            }

            @Override
            public void onNext(Integer integer) {
                // The record travels as the task tag so insertNewTaskIntoDB can store it; progress
                // callbacks are limited to one per 1000 ms, and wifiReq is handed to the library.
                FileDownloader.getImpl().create(json.getUrl()).setTag(json)
                        .setWifiRequired(wifiReq).setPath(json.getFilepath()).setCallbackProgressMinInterval(1000)
                        .setListener(new FileDownloadLargeFileListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                // Only pending creates the row; each later callback updates it
                                // through notifyTaskStateChanged with the status read at that
                                // moment.
                                insertNewTaskIntoDB(task, "task_state_pending");
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                notifyTaskStateChanged(task, task.getStatus(),
                                        "task_state_progress");
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                notifyTaskStateChanged(task, task.getStatus(),
                                        "task_state_paused");
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // Completion goes through the same update, which can also release
                                // the shared session.
                                notifyTaskStateChanged(task, task.getStatus(),
                                        "task_state_completed");
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                notifyTaskStateChanged(task, task.getStatus(),
                                        "task_state_error");
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                                notifyTaskStateChanged(task, task.getStatus(),
                                        "task_state_warn");
                            }
                        }).start();
            }
        }.execute();
    }

    /**
     * 将新建的下载任务保存到本地数据库并发送广播
     *
     * @param task        下载任务
     * @param insertState 广播的状态类型
     */
    private void insertNewTaskIntoDB(final BaseDownloadTask task,
                                     final String insertState) {
        new RxAsyncHandler<Integer>() {
            @Override
            public Integer doSomethingBackground() {
                // Uses the same lock as notifyTaskStateChanged, so opening the session cannot
                // interleave with an update or a release on another thread.
                synchronized (SmFileDownLoader.this) {
                SmDownloadJson jsonData;
                if (fileDBSession == null) {
                    try {
                        // A failed open leaves the session null; then nothing is saved, but the
                        // broadcast below is still sent.
                        fileDBSession = new DBCommonSession<SmDownloadJson>(
                                mContext, SmDownloadJson.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // Only tasks whose tag is an SmDownloadJson are recorded.
                if (fileDBSession != null && task.getTag() instanceof SmDownloadJson) {
                    try {
                        jsonData = (SmDownloadJson) task.getTag();
                        // The tag object takes the library's id and status; total and current are
                        // copied only when positive, so values already on the record survive an
                        // early callback that reports 0.
                        jsonData.setId(task.getId());
                        jsonData.setState(task.getStatus());
                        if (task.getLargeFileTotalBytes() > 0) {
                            jsonData.setTotal(task.getLargeFileTotalBytes());
                        }
                        if (task.getLargeFileSoFarBytes() > 0) {
                            jsonData.setCurrent(task.getLargeFileSoFarBytes());
                        }
                        Map<String, Object> query_map = new ArrayMap<>();
                        query_map.put("url", task.getUrl());
                        query_map.put("filepath", task.getPath());
                        UserSystem sys = UserDataManager.getInstance().getUserSystem();
                        long uid = sys != null ? sys.getUserId() : 0;
                        query_map.put("uid", uid);
                        query_map.put("id", task.getId());
                        // Every row with the same URL, path, user and id is deleted before the
                        // insert, leaving one row per task; the descending order does not change
                        // which rows are removed.
                        List<SmDownloadJson> array = fileDBSession
                                .select(query_map, "_id desc");// 倒序，从最新的到最老的
                        if (array != null && !array.isEmpty()) {
                            fileDBSession.deleteList(array);
                        }
                        fileDBSession.insert(jsonData);// 將新建的下載任務保存到本地
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return 0;
                }
            }

            @Override
            public void onNext(Integer integer) {
                // The broadcast is sent whatever happened above, carrying the given state name
                // rather than the task's status.
                DebugLog.log("新建下载任务" + task.getId() + "保存数据库。");
                Intent intent = new Intent("com.galbedex.sm.file_download");
                intent.putExtra("task_id", task.getId());
                intent.putExtra("task_progress", task.getLargeFileSoFarBytes());
                intent.putExtra("task_total", task.getLargeFileTotalBytes());
                intent.putExtra("task_state", insertState);
                NetLib.getContext().sendBroadcast(intent);
            }
        }.execute();
    }

    /**
     * 根据id获取下载URL，无法找到下载记录返回空字符串
     */
    public String getDownloadUrlById(Integer id) {
        // A null id returns the empty string without opening the database.
        if (id == null) {
            return "";
        }
        DBCommonSession session = null;
        try {
            session = new DBCommonSession<>(
                    NetLib.getContext(), SmDownloadJson.class);
            // Looks up by id alone, not by user, and returns the first match's URL; no match or a
            // database error gives the empty string.
            List<SmDownloadJson> list = session.select("id", id + "");
            if (list != null && !list.isEmpty()) {
                SmDownloadJson json = list.get(0);
                return json.getUrl();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.releaseHelper();
            }
        }
        return "";
    }

    /**
     * 获取该下载任务文件大小
     *
     * @param id 下载任务Id
     */
    public long getTotal(int id) {
        // Reads the library's figure for this id, not the table's.
        return FileDownloader.getImpl().getTotal(id);
    }

    /**
     * 获取该下载任务已经下载的文件大小
     *
     * @param id 下载任务Id
     */
    public long getCurrent(int id) {
        return FileDownloader.getImpl().getSoFar(id);

    }

    /**
     * 下载文件到指定的目录
     *
     * @param url     下载地址
     * @param dirPath 目录
     * @param listener  文件下载监听
     */
    public void download(final String url, final String dirPath, final OnFileDownloadListener listener) {
        // The work runs on the shared pool. The returned Future reaches the listener through
        // onPrepare, so the caller can cancel it, but that callback is posted only after
        // submission and may arrive after onStart.
        Future future = downloadThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                // Data is copied in 1024-byte chunks.
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                //储存下载文件的目录
                File dir = new File(dirPath);
                try {
                    if (listener != null) {
                        // Each listener callback is wrapped in an RxMainThreadScheduler rather
                        // than called from the pool thread, and each is skipped when the listener
                        // is null.
                        new RxMainThreadScheduler() {
                            @Override
                            public void onNext(Integer integer) {
                                listener.onStart();
                            }
                        }.execute();
                    }
                    Response response = OkHttpUtil.executeGET(url);
                    // A response without a body reports failure and ends before any file is
                    // created.
                    if (response.body() == null) {
                        if (listener != null) {
                            new RxMainThreadScheduler() {
                                @Override
                                public void onNext(Integer integer) {
                                    listener.onFailed(new IOException("empty response"));
                                }
                            }.execute();
                        }
                        return;
                    }
                    is = response.body().byteStream();
                    String fileName = StringUtil.getNameFromUrl(url);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        // When the URL yields no file name, the current time in milliseconds is
                        // used instead.
                        fileName = System.currentTimeMillis() + "";
                    }
                    File file = new File(dir, fileName);
                    // An existing file with that name is deleted and recreated, so each download
                    // starts from an empty file.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    long total = response.body().contentLength();
                    // A content length of 0 reports failure and returns, leaving the empty file
                    // created above in place.
                    if (total == 0) {
                        if (listener != null) {
                            new RxMainThreadScheduler() {
                                @Override
                                public void onNext(Integer integer) {
                                    listener.onFailed(new IOException("empty response"));
                                }
                            }.execute();
                        }
                        return;
                    }
                    long current = 0;
                    int progress = 0;
                    // One scheduler object is reused for every progress report; its onNext reads
                    // getProgress when it runs, so it reports whatever value is stored at that
                    // moment.
                    SmDownloadMainThreadScheduler t = new SmDownloadMainThreadScheduler() {
                        @Override
                        public void onNext(Integer integer) {
                            if (listener != null) {
                                listener.onProgress(getProgress());
                            }
                        }
                    };
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        int tempProgress = (int) ((100 * current) / total);
                        // 进度每前进 2% 通知一次
                        if (progress == 0 || tempProgress > progress + 2) {
                            progress = Math.max(progress + 2, tempProgress);
                            if (listener != null) {
                                t.setProgress(progress);
                                t.execute();
                            }
                        }
                    }
                    // Success is reported only after the loop has read to the end of the stream.
                    fos.flush();
                    //下载完成通知
                    if (listener != null) {
                        new RxMainThreadScheduler() {
                            @Override
                            public void onNext(Integer integer) {
                                listener.onSuccess(file);
                            }
                        }.execute();
                    }
                } catch (final IOException e) {
                    // Only IOException is caught here; it is logged and passed to onFailed.
                    e.printStackTrace();
                    if (listener != null) {
                        new RxMainThreadScheduler() {
                            @Override
                            public void onNext(Integer integer) {
                                listener.onFailed(e);
                            }
                        }.execute();
                    }
                } finally {
                    // Both streams are closed whether the copy finished, failed or returned early.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (listener != null) {
            new RxMainThreadScheduler() {
                @Override
                public void onNext(Integer integer) {
                    listener.onPrepare(future);
                }
            }.execute();
        }
    }

    /**
     * 检查该URL是否在下载中
     *
     * @return FileDownloadStatus
     */
    public int checkUrlDownloadState(String url, String filePath) {
        // Returns the library's status code for this URL and path, the value the constants above
        // are compared with.
        return FileDownloader.getImpl().getStatus(url, filePath);
    }

    /**
     * 检查文件是否已经被下载
     *
     * @param url       下载地址
     * @param dirPath   文件存放目录
     * @param listener  检查结果监听
     */
    public void checkFileHasDownload(final String url, final String dirPath, final OnFileCacheListener listener) {
        // An empty URL or directory reports onFailed at once on the calling thread, with no
        // background work.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The directory is scanned on an io thread, and the result is delivered on the
                // Android main thread.
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    // Under RxJava's emitter rules, onComplete after onError is ignored, so the
                    // observer sees only the error.
                    e.onError(new IOException("不存在文件"));
                    e.onComplete();
                    return;
                }
                String checkFileName = StringUtil.getNameFromUrl(url);
                File[] files = dir.listFiles();
                // A file counts as cached only when its name equals the name taken from the URL
                // exactly; the first match's path is emitted.
                for (File file : files) {
                    String fileName = file.getName();
                    if (TextUtils.equals(checkFileName, fileName)) {
                        e.onNext(file.getPath());
                        e.onComplete();
                        return;
                    }
                }
                e.onError(new IOException("不存在文件"));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String value) {
                listener.onFile(value);
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailed();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 暂停下载
     **/
    public void paused(int downloadId) {
        // Only the library is told; for tasks started through the record download, the table
        // follows through the task's paused callback.
        FileDownloader.getImpl().pause(downloadId);
    }

    /**
     * 彻底清净文件所有下载记录
     *
     * @param id       下载任务Id
     * @param filepath 下载任务存储的文件路径
     */
    public void clean(int id, String filepath) {
        // Clears the library's record for this id and path only; rows in the local table are left
        // as they are.
        FileDownloader.getImpl().clear(id, filepath);
    }

    /**
     * SM 的回调主线程的发布者
     */
    public abstract class SmDownloadMainThreadScheduler extends RxMainThreadScheduler {
        /**
         * Set by the download loop before each execute and read back in onNext.
         */
        private int progress;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * 下载文件的监听器
     */
    public interface OnFileDownloadListener {
        /**
         * 开始进行文件下载
         */
        void onStart();

        /**
         * 下载文件结果
         *
         * @param file 正确下载文件对象
         */
        void onSuccess(File file);

        /**
         * 下载文件的准备情况
         *
         * @param future 用户中断下载
         */
        void onPrepare(Future future);

        /**
         * 根据下载结果返回进度
         *
         * @param progress 下载进度 0-100
         */
        void onProgress(int progress);

        /**
         * 下载文件错误
         *
         * @param e 文件错误信息
         */
        void onFailed(Throwable e);
    }

    /**
     * 文件存在监听器
     */
    public interface OnFileCacheListener {
        /**
         * 有缓存的文件
         *
         * @param filePath 文件本地路径
         */
        void onFile(String filePath);

        /**
         * 没有缓存的文件
         */
        void onFailed();
    }

    /**
     * 便利实现文件下载监听
     */
    public static class SimpleOnFileDownloadListener implements OnFileDownloadListener {
        /**
         * Each callback does nothing, so a subclass overrides only the ones it needs.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(File file) {

        }

        @Override
        public void onPrepare(Future future) {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onFailed(Throwable e) {

        }
    }
}
