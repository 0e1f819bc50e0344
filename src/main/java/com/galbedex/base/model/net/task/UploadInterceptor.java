package com.galbedex.base.model.net.task;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 上传拦截器：把请求体包进 ProgressRequestBody，写出时报告进度。
 * ProgressRequestBody reports the offset reached within one body; the listener given here gets
 * the bytes written since its previous report, so one listener can add up several requests.
 */
public class UploadInterceptor implements Interceptor {

    private final InterceptorProgressListener listener;

    public UploadInterceptor(InterceptorProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() == null || listener == null) {
            return chain.proceed(request);
        }
        InterceptorProgressListener stepListener = new InterceptorProgressListener() {
            long reported = 0;

            @Override
            public void onProgress(long responsed, long total, boolean done) {
                long step = responsed - reported;
                reported = responsed;
                listener.onProgress(step, total, done);
            }
        };
        Request progressRequest = request.newBuilder()
                .method(request.method(), new ProgressRequestBody(request.body(), stepListener))
                .build();
        return chain.proceed(progressRequest);
    }
}
