/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): one row of the kit's message list, a
 * message plus what the row shows about it (sender info, progress, playing state).
 */
package io.rong.imkit.model;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UserInfo;

public class UIMessage {

    /** Set when the list should play this voice message next. */
    public boolean continuePlayAudio;

    private Message message;
    private UserInfo userInfo;
    private boolean nickName;
    private int progress;
    private boolean listening;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage(message);
        if (message.getContent() != null && message.getContent().getUserInfo() != null) {
            uiMessage.userInfo = message.getContent().getUserInfo();
        } else {
            uiMessage.userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        }
        return uiMessage;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public void setContent(MessageContent content) {
        message.setContent(content);
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public String getUId() {
        return message.getUId();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public Message.SentStatus getSentStatus() {
        return message.getSentStatus();
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        message.setSentStatus(sentStatus);
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return message.getReceivedStatus();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public String getExtra() {
        return message.getExtra();
    }

    public ReadReceiptInfo getReadReceiptInfo() {
        return message.getReadReceiptInfo();
    }

    public void setReadReceiptInfo(ReadReceiptInfo readReceiptInfo) {
        message.setReadReceiptInfo(readReceiptInfo);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** True once a group nickname stands in for the sender's own name. */
    public boolean isNickName() {
        return nickName;
    }

    public void setNickName(boolean nickName) {
        this.nickName = nickName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }
}
