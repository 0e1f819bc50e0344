/*
 * Gives the local copy of a voice file for an address, downloading it with the shared OkHttp
 * client only when the cache holds no non-empty copy. fetch does the blocking work;
 * getAudioRecord(String) calls it directly, while loadRecord and the callback form of
 * getAudioRecord run it on an io thread and deliver to the main thread. fetch is synchronized, so
 * two requests for one address run one after the other and the second finds the file the first one
 * saved.
 */
package com.galbedex.base.util.record;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.util.MD5Util;
import com.galbedex.net.base.OkHttpUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 语音文件的下载与缓存：按地址的 MD5 存在应用缓存目录的 voice 文件夹（"<md5>.voice"），已下载的直接使用。
 */
public class AudioRecordDataManager {

    private static final String VOICE_DIR = "voice";
    private static final String SUFFIX = ".voice";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AudioRecordDataManager instance;

    public interface OnAudioRecordCallback {
        void onSuccess(Uri uri);

        void onFailed(Throwable throwable);
    }

    private AudioRecordDataManager() {
    }

    public static AudioRecordDataManager getInstance() {
        if (instance == null) {
            synchronized (AudioRecordDataManager.class) {
                if (instance == null) {
                    instance = new AudioRecordDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * The path depends only on the address, so every call for the same address checks and fills
     * the same file.
     */
    private static File cacheFile(String url) {
        Context context = SmApplication.getBaseContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(new File(base, VOICE_DIR), MD5Util.hashKeyForDisk(url) + SUFFIX);
    }

    /**
     * The cached file of url, downloaded first when missing. Blocks; call it off the main thread.
     *
     * @throws IOException when the download fails
     */
    private synchronized File fetch(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("语音地址为空");
        }
        File file = cacheFile(url);
        // A zero-length file counts as missing and is downloaded again.
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建缓存目录");
        }
        Request request = new Request.Builder().url(url).get().build();
        // execute blocks until the response headers arrive; a network failure throws IOException
        // out of fetch before any file is touched.
        Response response = OkHttpUtil.getOkHttpClient().newCall(request).execute();
        // Bytes go to a temporary file first, so an interrupted download never looks like a cached
        // entry.
        File temp = new File(dir, file.getName() + ".tmp");
        try {
            ResponseBody body = response.body();
            // Any status outside 2xx fails with its code, e.g. a 404 gives the message ending in
            // (404).
            if (!response.isSuccessful() || body == null) {
                throw new IOException("语音下载失败（" + response.code() + "）");
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closing before the rename flushes every byte into the temporary file.
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("语音保存失败");
            }
            return file;
        } finally {
            // The response is closed and any leftover temporary file removed on both success and
            // failure.
            response.close();
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * 语音的本地文件路径，未下载时先下载；失败返回 ""。Blocks; call it off the main thread.
     */
    public String getAudioRecord(String url) {
        try {
            return fetch(url).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Failure is reported as an empty string, so callers must check for it before using
            // the path.
            return "";
        }
    }

    /**
     * 后台预先下载语音，结果不回调。The download is dropped when the activity is destroyed.
     */
    public void loadRecord(RxAppCompatActivity activity, final String url) {
        // Only warms the cache: success is ignored and errors are just printed.
        fetchObservable(activity, url).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 取得语音的本地文件（必要时先下载），在主线程回调其 Uri。
     */
    public void getAudioRecord(RxAppCompatActivity activity, final String url, final OnAudioRecordCallback callback) {
        fetchObservable(activity, url).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
                // Runs on the main thread because of observeOn in fetchObservable.
                if (callback != null) {
                    callback.onSuccess(Uri.fromFile(file));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (callback != null) {
                    callback.onFailed(throwable);
                }
            }
        });
    }

    private Observable<File> fetchObservable(RxAppCompatActivity activity, final String url) {
        Observable<File> observable = Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return fetch(url);
            }
        });
        // With a null activity the stream has no lifecycle binding and always delivers its result.
        if (activity != null) {
            // After the activity's DESTROY event the stream ends, so neither consumer is called
            // afterwards.
            observable = observable.compose(activity.<File>bindUntilEvent(ActivityEvent.DESTROY));
        }
        // fetch runs on an io thread and results come back on the main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
