package com.galbedex.sm.module.im.chatroom;

import android.net.Uri;

import io.rong.imkit.manager.SendImageManager;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Sends picked images into a private conversation or a live chat room, one image message per Uri,
 * in the order picked. The IM kit's send listener (RongImManager) then records each image with the
 * server once it has gone out.
 */
public class ChatRoomImageSender {

    private static final ChatRoomImageSender INSTANCE = new ChatRoomImageSender();

    private ChatRoomImageSender() {
    }

    public static ChatRoomImageSender getInstance() {
        return INSTANCE;
    }

    /**
     * @param isOrigin true sends the images in full size, false lets the kit send them compressed
     */
    public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> images, boolean isOrigin) {
        SendImageManager.getInstance().sendImages(type, targetId, images, isOrigin);
    }
}
