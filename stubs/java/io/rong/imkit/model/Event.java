/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the events the kit posts on its event bus
 * for the screens that show conversations.
 */
package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Event {

    private Event() {
    }

    /** A conversation's unsent text changed. */
    public static class DraftEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;
        private final String content;

        public DraftEvent(Conversation.ConversationType conversationType, String targetId, String content) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.content = content;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getContent() {
            return content;
        }
    }

    /** A message arrived; left is how many of the same batch are still to come. */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /** Sending a message failed. */
    public static class OnMessageSendErrorEvent {
        private final Message message;
        private final RongIMClient.ErrorCode errorCode;

        public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
            this.message = message;
            this.errorCode = errorCode;
        }

        public Message getMessage() {
            return message;
        }

        public RongIMClient.ErrorCode getErrorCode() {
            return errorCode;
        }
    }

    /** Progress of a received message's media. */
    public static class OnReceiveMessageProgressEvent {
        private final Message message;
        private final int progress;

        public OnReceiveMessageProgressEvent(Message message, int progress) {
            this.message = message;
            this.progress = progress;
        }

        public Message getMessage() {
            return message;
        }

        public int getProgress() {
            return progress;
        }
    }

    /** Progress of a file message going out. */
    public static class FileMessageEvent {
        private final Message message;
        private final int progress;

        public FileMessageEvent(Message message, int progress) {
            this.message = message;
            this.progress = progress;
        }

        public Message getMessage() {
            return message;
        }

        public int getProgress() {
            return progress;
        }
    }

    /** Stored messages were deleted. */
    public static class MessageDeleteEvent {
        private final List<Integer> messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = new ArrayList<>();
            for (int id : messageIds) {
                this.messageIds.add(id);
            }
        }

        public List<Integer> getMessageIds() {
            return messageIds;
        }
    }

    /** All messages of a conversation were cleared. */
    public static class MessagesClearEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** This user recalled a message, or tried to. */
    public static class MessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;
        private final boolean recallSuccess;

        public MessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = recallNotificationMessage;
            this.recallSuccess = recallSuccess;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }

        public boolean isRecallSuccess() {
            return recallSuccess;
        }
    }

    /** The other side recalled a message. */
    public static class RemoteMessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;

        public RemoteMessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage) {
            this.messageId = messageId;
            this.recallNotificationMessage = recallNotificationMessage;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }
    }

    /** A read receipt for this user's messages arrived. */
    public static class ReadReceiptEvent {
        private final Message message;

        public ReadReceiptEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** Someone asks for a read receipt of a message. */
    public static class ReadReceiptRequestEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;
        private final String messageUId;

        public ReadReceiptRequestEvent(Conversation.ConversationType conversationType, String targetId, String messageUId) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.messageUId = messageUId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getMessageUId() {
            return messageUId;
        }
    }

    /** Answers to a read-receipt request arrived. */
    public static class ReadReceiptResponseEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;
        private final String messageUId;
        private final HashMap<String, Long> responseUserIdList;

        public ReadReceiptResponseEvent(Conversation.ConversationType conversationType, String targetId,
                                        String messageUId, HashMap<String, Long> responseUserIdList) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.messageUId = messageUId;
            this.responseUserIdList = responseUserIdList;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getMessageUId() {
            return messageUId;
        }

        public HashMap<String, Long> getResponseUserIdList() {
            return responseUserIdList;
        }
    }

    /** A public service was followed or left. */
    public static class PublicServiceFollowableEvent {
        private final boolean follow;

        public PublicServiceFollowableEvent(boolean follow) {
            this.follow = follow;
        }

        public boolean isFollow() {
            return follow;
        }
    }

    /** A voice message finished; continuously asks for the next unheard one to play. */
    public static class PlayAudioEvent {
        public int messageId;
        public boolean continuously;

        public static PlayAudioEvent obtain() {
            return new PlayAudioEvent();
        }
    }
}
