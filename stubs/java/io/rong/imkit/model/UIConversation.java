/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): one row of the kit's conversation list,
 * a stored conversation with the title, portrait and summary the row shows.
 */
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {

    private final Conversation conversation;
    private String title;
    private Uri iconUrl;
    private Spannable content;

    private UIConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * The title comes from the conversation, then the conversation template, then the cached user
     * of the target, then the target id itself.
     */
    public static UIConversation obtain(Conversation conversation) {
        UIConversation ui = new UIConversation(conversation);
        RongContext context = RongContext.getInstance();
        IContainerItemProvider.ConversationProvider<?> template = context == null ? null : context.getConversationTemplate();
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        ui.title = conversation.getConversationTitle();
        if (TextUtils.isEmpty(ui.title) && template != null) {
            ui.title = template.getTitle(conversation.getTargetId());
        }
        if (TextUtils.isEmpty(ui.title) && user != null) {
            ui.title = user.getName();
        }
        if (TextUtils.isEmpty(ui.title)) {
            ui.title = conversation.getTargetId();
        }
        ui.iconUrl = template == null ? null : template.getPortraitUri(conversation.getTargetId());
        if (ui.iconUrl == null && user != null) {
            ui.iconUrl = user.getPortraitUri();
        }
        if (!TextUtils.isEmpty(conversation.getDraft())) {
            ui.content = new SpannableString("[草稿] " + conversation.getDraft());
        } else if (context != null) {
            ui.content = context.getContentSummary(conversation.getLatestMessage());
        } else {
            ui.content = new SpannableString("");
        }
        return ui;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getConversationSenderId() {
        return conversation.getSenderUserId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public Spannable getConversationContent() {
        return content;
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }
}
