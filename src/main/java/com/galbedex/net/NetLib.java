/*
 * Holds process-wide networking setup: init stores the application context, configures Retrofit
 * with a base URL and installs an HTTP response cache, while an image loader is registered
 * separately. Both getters throw NullPointerException until their setter has run, so init must
 * come before getContext and initImageLoader before getImageLoader. The nested DOWNLOAD class only
 * gathers string keys and state numbers for download broadcasts.
 */
package com.galbedex.net;

import android.content.Context;
import android.net.http.HttpResponseCache;

import com.galbedex.comment.util.AppUtil;
import com.galbedex.net.loader.glide.ImageLoader;
import com.galbedex.net.retrofit.RetrofitManager;

import java.io.File;
import java.io.IOException;

public class NetLib {

    private static Context mContext;

    private static ImageLoader imageLoader;

    /**
     * Read from BuildConfig.DEBUG once when the class loads; being public and non-final, it can be
     * reassigned later.
     */
    public static boolean DEBUG = BuildConfig.DEBUG;

    public static void init(Context context, String baseUrl){
        // A null context skips everything, leaving Retrofit and the cache unset.
        if (context == null) {
            return;
        }
        // Only the first context is kept; later calls still redo the Retrofit setup and the cache
        // install.
        if(mContext == null) {
            mContext = context.getApplicationContext();
        }
        RetrofitManager.init(baseUrl);
        try {
            //缓存目录
            File file = new File(AppUtil.getAppCachePath(getContext()), "svga");
            if (!file.exists()) {
                file.mkdirs();
            }
            //缓存大小
            HttpResponseCache.install(file, 128 *1024 * 1024);
        } catch (IOException e) {
            // Cache setup failures are printed and swallowed, so init returns normally without a
            // cache.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext(){
        if (mContext == null){
            throw new NullPointerException("has not init NetLib");
        }
        return mContext;
    }


    public static void initImageLoader(ImageLoader imageLoader1){
        imageLoader = imageLoader1;
    }

    public static ImageLoader getImageLoader(){
        if (imageLoader == null){
            throw new NullPointerException("has not init ImageLoader. NetLib.initImageLoader()");
        }
        return imageLoader;
    }


    /**
     * Constant keys and state codes only; a plain holder with no behaviour.
     */
    public static class DOWNLOAD {
        public final static String DOWNLOAD_URL = "download_url";
        public final static String DOWNLOAD_DIR_PATH = "download_localpath";

        public final static String BROADCAST_TASK_TOTAL="task_total";
        public final static String BROADCAST_TASK_STATE="task_state";
        public final static String BROADCAST_TASK_ID="task_id";
        public final static String BROADCAST_TASK_PROGRESS="task_progress";
        public final static String DOWNLOAD_STATE="URL_STATE";

        public final static String BROADCAST_TASK_STATE_WARN="task_state_warn";
        public final static String BROADCAST_TASK_STATE_COMPLETED="task_state_completed";
        public final static String BROADCAST_TASK_STATE_PROGRESS="task_state_progress";
        public final static String BROADCAST_TASK_STATE_PENDING="task_state_pending";
        public final static String BROADCAST_TASK_STATE_PAUSED="task_state_paused";
        public final static String BROADCAST_TASK_STATE_ERROE="task_state_error";



        /**
         *
         * 下载中
         */
        public static final int DOWNLOAD_STATE_DOWNLOAD=1;
        /**
         * 暂停
         */

        public static final int DOWNLOAD_STATE_PAUSH=2;

        // 下载事件
        public final static String BROADCAST_ACTION = "com.galbedex.sm.file_download";
        public final static String BROADCAST_PROGRESS = "PROGRESS";
        public final static String BROADCAST_PROGRESS_DATA = "PROGRESS_DATA";
        public final static String BROADCAST_STATE = "PROGRESS_STAE";
        public final static String BROADCAST_URL_ERROR = "URL_ERROR";
        public final static String BROADCAST_NET_ERROR = "NET_ERROR";
        public final static String BROADCAST_DIR_ERROR = "DIR_ERROR";
        public final static String BROADCAST_ERROR_CONTENT="ERROR_CONTENT";

    }
}
