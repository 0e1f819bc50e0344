/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): a content type's hook into storage. The
 * client calls encodeMessage when it stores a message of the type and decodeMessage when it hands
 * one out as received.
 */
package io.rong.message;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public abstract class MessageHandler<T extends MessageContent> {

    private final Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void decodeMessage(Message message, T content);

    public abstract void encodeMessage(Message message);
}
