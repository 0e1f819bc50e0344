/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's context. It holds what the kit's
 * screens share: the event bus, the registered message and conversation templates, the listeners
 * the app sets, the current user and the conversations open on screen.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one process-wide instance, made by the first init call that gets a non-null context and
 * wrapping that context's application context. The kit's screens share the instance's template
 * map, listeners, current user and open-conversation list. getMessageTemplate and
 * getContentSummary look providers up by the content's exact class, so a subclass does not find
 * its parent's provider.
 */
public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final List<ConversationInfo> openConversations = new ArrayList<>();
    private IContainerItemProvider.ConversationProvider<?> conversationTemplate;
    private RongIM.OnSendMessageListener onSendMessageListener;
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    private RongContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        if (instance == null && context != null) {
            Context app = context.getApplicationContext();
            instance = new RongContext(app != null ? app : context);
        }
    }

    /**
     * Null until the kit is initialised.
     */
    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * Whether conversation screens show the count of new messages below the visible rows.
     */
    public boolean getNewMessageState() {
        // This stub always returns true, whereas in the kit RongIM.enableNewComingMessageIcon sets
        // this value.
        return true;
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        onSendMessageListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    /**
     * The user set by the app, or one made from the connected user's id.
     */
    public UserInfo getCurrentUserInfo() {
        if (currentUserInfo != null) {
            return currentUserInfo;
        }
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (userId == null) {
            return null;
        }
        UserInfo cached = RongUserInfoManager.getInstance().getUserInfo(userId);
        return cached != null ? cached : new UserInfo(userId, null, null);
    }

    void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    boolean isMessageAttachedUserInfo() {
        return messageAttachedUserInfo;
    }

    void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public UserInfo getUserInfoFromCache(String userId) {
        return RongUserInfoManager.getInstance().getUserInfo(userId);
    }

    /**
     * Read receipts are kept for private chats.
     */
    public boolean isReadReceiptConversationType(Conversation.ConversationType type) {
        // This stub fixes the set to private chats, whereas in the kit the types come from
        // RongIM.setReadReceiptConversationTypeList.
        return type == Conversation.ConversationType.PRIVATE;
    }

    public synchronized void registerConversationInfo(ConversationInfo info) {
        if (info != null && !openConversations.contains(info)) {
            openConversations.add(info);
        }
    }

    public synchronized void unregisterConversationInfo(ConversationInfo info) {
        openConversations.remove(info);
    }

    synchronized void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass() + " has no @ProviderTag");
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    /**
     * The provider registered for the content type, or null when the kit draws it itself.
     */
    public synchronized IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return messageTemplates.get(type);
    }

    void setConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        conversationTemplate = provider;
    }

    public IContainerItemProvider.ConversationProvider<?> getConversationTemplate() {
        return conversationTemplate;
    }

    /**
     * What the conversation list shows for a content: its provider's summary, or the kit's own.
     */
    @SuppressWarnings("unchecked")
    public Spannable getContentSummary(MessageContent content) {
        if (content == null) {
            return new SpannableString("");
        }
        IContainerItemProvider.MessageProvider provider = getMessageTemplate(content.getClass());
        if (provider != null) {
            Spannable summary = provider.getContentSummary(content);
            return summary != null ? summary : new SpannableString("");
        }
        String text;
        if (content instanceof TextMessage) {
            text = ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            text = "[图片]";
        } else if (content instanceof VoiceMessage) {
            text = "[语音]";
        } else if (content instanceof FileMessage) {
            text = "[文件] " + ((FileMessage) content).getName();
        } else if (content instanceof LocationMessage) {
            text = "[位置] " + ((LocationMessage) content).getPoi();
        } else if (content instanceof InformationNotificationMessage) {
            text = ((InformationNotificationMessage) content).getMessage();
        } else if (content instanceof RecallNotificationMessage) {
            text = "撤回了一条消息";
        } else {
            text = "[消息]";
        }
        return new SpannableString(text == null ? "" : text);
    }
}
