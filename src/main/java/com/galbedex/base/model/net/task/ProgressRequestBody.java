/*
 * Wraps an OkHttp request body so that upload progress can be reported. Content type and length
 * come from the wrapped body. With a listener, writeTo buffers the whole body in memory, copies it
 * to the sink in 2048-byte slices with a flush after each, and posts the running byte count to the
 * listener on the main thread. Without a listener it writes straight through.
 */
package com.galbedex.base.model.net.task;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

/**
 * 描述： 拦截器时间  进度条
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final InterceptorProgressListener interceptorProgressListener;

    public ProgressRequestBody(RequestBody requestBody, InterceptorProgressListener interceptorProgressListener) {
        this.requestBody = requestBody;
        this.interceptorProgressListener = interceptorProgressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }


    /**
     * Whole-body buffering means memory use grows with the size of the upload.
     */
    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        if (interceptorProgressListener != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            final long size = buffer.size();
            if (size == -1) {
                return;
            } else {
                long begin = 0;
                // Example: a 5000-byte body reports 2048 and 4096 from the loop, then the last 904
                // bytes report 5000 with done set. A 4096-byte body loops only once, because the
                // end value 4096 is not below the size.
                long step = 2048;
                long end = begin + step;
                while (end < size) {
                    //写入
                    buffer.copyTo(bufferedSink.buffer(), begin, step);
                    Observable.just(end).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            Logger.d("progress", "upload:" + aLong);
                            // The third argument is always false inside the loop, because end
                            // stays below size.
                            interceptorProgressListener.onProgress(aLong, size, aLong == size);
                        }
                    });
                    bufferedSink.flush();
                    begin = end;
                    end += step;
                }
                // Writes the remaining tail, which can be zero bytes; an empty body copies nothing
                // and reports 0 with done true.
                buffer.copyTo(bufferedSink.buffer(), begin, size - begin);
                bufferedSink.flush();
                Observable.just(size).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger.d("progress", "upload:" + aLong);
                        interceptorProgressListener.onProgress(aLong, size, aLong == size);
                    }
                });
                // Releases the in-memory copy; the posted notifications may still run after
                // writeTo returns.
                buffer.clear();
            }
        } else {
            requestBody.writeTo(bufferedSink);
        }
    }


}
