/*
 * Maps a Throwable to a Chinese user message through ordered instanceof checks. The first match
 * wins, and anything unmatched falls back to its own message.
 */
package com.galbedex.net.tool;

import android.text.TextUtils;

import com.google.gson.JsonParseException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * 把网络请求的异常转成给用户看的提示文字。
 */
public class ExceptionUtl {

    private ExceptionUtl() {
    }

    /**
     * 网络类异常给出固定提示；服务器返回的错误（例如 code 为 0 时的 content）等其他异常给出其消息；
     * 没有消息时给出“请求失败”。
     */
    public static String catchTheError(Throwable e) {
        if (e == null) {
            return "请求失败";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException) {
            return "网络连接失败，请检查网络设置";
        }
        // SocketTimeoutException extends InterruptedIOException, so this second test alone would
        // also catch it; both get one timeout message.
        if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof SSLException) {
            return "安全连接失败，请稍后重试";
        }
        if (e instanceof HttpException) {
            // An HTTP 502 response yields 服务器错误（502），请稍后重试.
            return "服务器错误（" + ((HttpException) e).code() + "），请稍后重试";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        String message = e.getMessage();
        // Empty and null messages both map to the generic failure text.
        return TextUtils.isEmpty(message) ? "请求失败" : message;
    }
}
