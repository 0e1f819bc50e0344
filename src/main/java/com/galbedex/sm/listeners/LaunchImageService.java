/*
 * Keeps the launch-screen advert's image, video and video cover cached on the device and recorded
 * in the local database. Each start reads the stored advert and fetches the latest one from the
 * server. Comparing versioncode, it either fills in missing local files, checks the cached video
 * against its MD5, or replaces the record and downloads all three files. Every download goes
 * through downloadFile, which records it in downloadStatus and, on success, writes the local path
 * into currentAdvert and the database. A repeating timer task stops the service once all recorded
 * downloads have finished, and some branches with nothing to download call stopSelf directly.
 */
package com.galbedex.sm.listeners;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.widget.media.SmFileDownLoader;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.FileUtil;
import com.galbedex.net.NetLib;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmScreenAdvert;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 启动页图片加载服务
 * Description: 下载启动页图片
 */
public class LaunchImageService extends Service {

    /**
     * 最新一条启动页广告信息数据
     */
    private SmScreenAdvert currentAdvert;
    /**
     * Reopened in onStartCommand whenever it is null or released, and released in onDestroy.
     */
    DBCommonSession<SmScreenAdvert> advertDb;

    /**
     * A single Timer thread runs both the MD5 checks and the repeating completion check.
     */
    private Timer timer = new Timer();
    /**
     * Maps each queued URL to whether its download has succeeded; created on the first download
     * and used by both the download callbacks and the timer thread.
     */
    private Map<String, Boolean> downloadStatus;
    /**
     * Makes sure the completion check is scheduled only once per service instance.
     */
    private boolean timerStarted = false;

    public LaunchImageService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("启动页加载服务已开启...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only the first stored row becomes the current advert; a SQLException leaves
            // currentAdvert as it was.
            if (advertDb == null || advertDb.isRelease()) {
                advertDb = new DBCommonSession<>(this, SmScreenAdvert.class);
            }
            List<SmScreenAdvert> adverts = advertDb.selectAll();
            if (adverts != null && !adverts.isEmpty()) {
                currentAdvert = adverts.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        HttpManager.getGetModeImpl().getLaunchADImage(new ResultUICallback() {
            @Override
            public void onNext(Object o) {
                handleAdvert((SmScreenAdvert) o);
            }

            public void handleAdvert(SmScreenAdvert advert) {
                super.onNext(advert);
                final int type = AppUtil.getNetworkInfoType(LaunchImageService.this);
                // With the same versioncode the stored advert stays current and only its files are
                // completed or checked; any other code, or no stored advert, takes the replace
                // branch.
                if (currentAdvert != null && currentAdvert.getVersioncode() == advert.getVersioncode()) {
                    // Entered when at least one of the three local paths is still empty.
                    if (TextUtils.isEmpty(currentAdvert.getVideoLocalUrl()) || TextUtils.isEmpty(currentAdvert.getLocalUrl()) || TextUtils.isEmpty(currentAdvert.getVideoLocalimg())) {
                        if (!TextUtils.isEmpty(currentAdvert.getImgurl()) && TextUtils.isEmpty(currentAdvert.getLocalUrl())) {
                            // A missing file is fetched when the advert's download flag is 1 or
                            // the network type value is 1; otherwise it is left for a later start.
                            if (currentAdvert.getDownload() == 1) {
                                downloadFile(currentAdvert.getImgurl());
                            } else if (type == 1) {
                                downloadFile(currentAdvert.getImgurl());
                            }
                        }
                        if (!TextUtils.isEmpty(currentAdvert.getVideoimg()) && TextUtils.isEmpty(currentAdvert.getVideoLocalimg())) {
                            if (currentAdvert.getDownload() == 1) {
                                downloadFile(currentAdvert.getVideoimg());
                            } else if (type == 1) {
                                downloadFile(currentAdvert.getVideoimg());
                            }
                        }
                        if (!TextUtils.isEmpty(currentAdvert.getVideoUrl()) && TextUtils.isEmpty(currentAdvert.getVideoLocalUrl())) {
                            if (currentAdvert.getDownload() == 1) {
                                // The video cover is queued again with the video, and downloadFile
                                // resets its status to false, so the completion check waits for it
                                // too.
                                downloadFile(currentAdvert.getVideoUrl());
                                downloadFile(currentAdvert.getVideoimg());
                            } else if (type == 1) {
                                downloadFile(currentAdvert.getVideoUrl());
                                downloadFile(currentAdvert.getVideoimg());
                            }
                        } else if (!TextUtils.isEmpty(currentAdvert.getVideoLocalUrl())) {
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (!FileUtil.examinnation(currentAdvert.getVideoLocalUrl(), currentAdvert.getVideoMd5())) {
                                        downloadFile(currentAdvert.getVideoUrl());
                                    }
                                }
                            }, 0);
                        } else if (downloadStatus == null || downloadStatus.isEmpty()) {
                            stopSelf();
                        }
                    } else {
                        // All three local paths are set, so only the cached video is checked
                        // against its MD5 and fetched again if the check fails.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!FileUtil.examinnation(currentAdvert.getVideoLocalUrl(), currentAdvert.getVideoMd5())) {
                                    downloadFile(currentAdvert.getVideoUrl());
                                }
                            }
                        }, 0);
                    }
                } else {
                    currentAdvert = advert;
                    try {
                        // The table keeps a single advert: old rows are deleted before the new one
                        // is inserted.
                        advertDb.deleteAll();
                        advertDb.insert(currentAdvert);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // A new advert downloads video, cover and image under the same flag-or-network
                    // rule, and the service stops at once when neither holds; downloadFile skips
                    // empty URLs.
                    if (currentAdvert.getDownload() == 1) {
                        downloadFile(currentAdvert.getVideoUrl());
                        downloadFile(currentAdvert.getVideoimg());
                        downloadFile(currentAdvert.getImgurl());
                    } else if (type == 1) {
                        downloadFile(currentAdvert.getVideoUrl());
                        downloadFile(currentAdvert.getVideoimg());
                        downloadFile(currentAdvert.getImgurl());
                    } else {
                        stopSelf();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A ReturnJsonCodeException also clears the stored advert; every error stops the
                // service.
                if (e instanceof ReturnJsonCodeException) {
                    try {
                        advertDb.deleteAll();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
                stopSelf();
            }
        }.unShowDefaultMessage());
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载文件
     *
     * @param url 资源文件路径
     */
    private synchronized void downloadFile(final String url) {
        // Empty URLs are neither recorded nor downloaded.
        if (TextUtils.isEmpty(url)) return;
        if (downloadStatus == null) downloadStatus = new ConcurrentHashMap<>();
        // A URL queued again is reset to false until its new download succeeds.
        downloadStatus.put(url, false);
        // The completion check is scheduled on the first download only; it first runs after 3 s
        // and then every 5 s until onDestroy cancels the timer.
        if (!timerStarted) {
            // Periodically stop the service once every queued download has finished
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Starting from the first entry, the result stays true only while each later
                    // status is true: {a=true, b=false} gives true and then false, so the service
                    // keeps running; an empty map leaves it false.
                    boolean result = false;
                    int i = 0;
                    for (String key : downloadStatus.keySet()) {
                        Boolean d = downloadStatus.get(key);
                        if (d != null) {
                            if (i == 0) {
                                result = d;
                            } else if (result && d) {
                                result = true;
                            } else {
                                result = false;
                            }
                        }
                        i++;
                    }
                    if (result) {
                        stopSelf();
                    }
                }
            }, 3000, 5000);
            timerStarted = true;
        }
        if (TextUtils.isEmpty(url)) {
            Logger.d("启动页下载文件：链接空");
            return;
        }
        // Files are saved into a launch folder under the app cache path.
        String savePath = AppUtil.getAppCachePath(NetLib.getContext()) + "/launch";
        SmFileDownLoader.getInstance().download(url, savePath, new SmFileDownLoader
                .SimpleOnFileDownloadListener(){
            @Override
            public void onSuccess(File file) {
                Logger.d("启动页下载文件完成：url:" + url + "\n本地文件路径：" + file.getPath());
                // The URL is matched against image, video and cover in that order, and only the
                // first match gets the local path; the whole record is then written with
                // insertOrUpdate.
                if (TextUtils.equals(url, currentAdvert.getImgurl()))
                    currentAdvert.setLocalUrl(file.getPath());
                else if (TextUtils.equals(url, currentAdvert.getVideoUrl()))
                    currentAdvert.setVideoLocalUrl(file.getPath());
                else if (TextUtils.equals(url, currentAdvert.getVideoimg())) {
                    currentAdvert.setVideoLocalimg(file.getPath());
                }
                try {
                    if (advertDb != null)
                        advertDb.insertOrUpdate(currentAdvert);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Marked true only on success, so a URL whose download fails stays false and the
                // timer task keeps the service running.
                downloadStatus.put(url, true);
            }
        });
    }

    @Override
    public void onDestroy() {
        Logger.d("启动页加载服务已关闭...");
        // Releases the database helper and cancels the timer, which also drops any pending checks.
        advertDb.releaseHelper();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        advertDb = null;
        super.onDestroy();
    }
}
