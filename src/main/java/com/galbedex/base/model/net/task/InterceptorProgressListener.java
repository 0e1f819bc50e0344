package com.galbedex.base.model.net.task;

/**
 * 上传进度回调：ProgressRequestBody 在主线程上报已写出的字节数。
 */
public interface InterceptorProgressListener {

    /**
     * @param responsed 已写出的字节数
     * @param total     请求体的总字节数
     * @param done      是否已全部写出
     */
    void onProgress(long responsed, long total, boolean done);
}
