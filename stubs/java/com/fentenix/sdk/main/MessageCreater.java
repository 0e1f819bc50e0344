/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the Message that SdkMainPayHub
 * posts to its handler: what is the result code, obj the text, and data's "sign" the signature.
 */
package com.fentenix.sdk.main;

import android.os.Bundle;
import android.os.Message;

public class MessageCreater {
    private MessageCreater() {
    }

    public static Message creatMessage(int code, String text, String sign) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = text;
        Bundle data = new Bundle();
        data.putString("sign", sign);
        message.setData(data);
        return message;
    }
}
