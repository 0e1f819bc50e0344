/*
 * Holds one lazily built OkHttpClient with a 15 s connect timeout, 30 s read and write timeouts
 * and retry on connection failure. It also has a blocking GET helper that returns only successful
 * responses. Double-checked locking on the volatile field means all callers share one client, with
 * its connection pool and dispatcher.
 */
package com.galbedex.net.base;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全应用共用的 OkHttpClient（Retrofit、上传、下载都用它，共享连接池和线程池）。
 */
public class OkHttpUtil {

    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 30;
    private static final long WRITE_TIMEOUT_SECONDS = 30;

    private static volatile OkHttpClient okHttpClient;

    private OkHttpUtil() {
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * 同步 GET（在调用线程上执行，不要在主线程调用）。
     * 返回的 Response 由调用方读取并关闭；服务器返回非 2xx 时关闭它并抛出 IOException。
     */
    public static Response executeGET(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        // execute blocks the calling thread and throws IOException on network failure.
        Response response = getOkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            // The failed response is closed here because the caller never receives it; a 404
            // becomes "HTTP 404 for " plus the URL.
            response.close();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return response;
    }
}
