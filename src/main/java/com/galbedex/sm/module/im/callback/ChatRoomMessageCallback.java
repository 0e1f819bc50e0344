/*
 * Callback for sending chat room media messages whose only active hook is onError, which logs the
 * error code's message through Logger; the attach, progress, success and cancel notifications are
 * ignored.
 */
package com.galbedex.sm.module.im.callback;

import com.orhanobut.logger.Logger;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * @description
 * 自定义的ISendMessageCallback：发送消息的回调。
 */
public class ChatRoomMessageCallback implements IRongCallback.ISendMediaMessageCallback {
    @Override
    public void onAttached(Message message) {

    }

    @Override
    public void onProgress(Message message, int i) {

    }

    @Override
    public void onSuccess(Message message) {

    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        // Only the error text is logged, and the failed Message is neither inspected nor resent.
        Logger.d(errorCode.getMessage());
    }

    @Override
    public void onCanceled(Message message) {

    }
}
