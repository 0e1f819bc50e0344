/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): sends picked images one after another on a
 * worker thread, so a conversation's pending images can still be cancelled.
 */
package io.rong.imkit.manager;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendImageManager {

    private static final SendImageManager INSTANCE = new SendImageManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Message> pending = new ArrayList<>();

    private SendImageManager() {
    }

    public static SendImageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Queues one image message per uri; isFull marks them as sent in full size.
     */
    public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> images, boolean isFull) {
        if (type == null || TextUtils.isEmpty(targetId) || images == null) {
            return;
        }
        for (Uri uri : images) {
            final Message message = Message.obtain(targetId, type, ImageMessage.obtain(null, uri, isFull));
            synchronized (pending) {
                pending.add(message);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (pending) {
                        if (!pending.remove(message)) {
                            return;
                        }
                    }
                    RongIM.getInstance().sendImageMessage(message, null, null, (RongIMClient.SendImageMessageCallback) null);
                }
            });
        }
    }

    /**
     * Drops the conversation's images that have not gone out yet.
     */
    public void cancelSendingImages(Conversation.ConversationType type, String targetId) {
        synchronized (pending) {
            Iterator<Message> it = pending.iterator();
            while (it.hasNext()) {
                Message message = it.next();
                if (message.getConversationType() == type && TextUtils.equals(message.getTargetId(), targetId)) {
                    it.remove();
                }
            }
        }
    }
}
