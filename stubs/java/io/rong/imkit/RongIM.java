/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's entry point. It wraps the IM
 * client (RongIMClient) for the app's screens: it runs the app's send listener around each send,
 * attaches the current user to outgoing contents when asked, posts every send state and every
 * received message on the kit's event bus, and opens conversation screens by their rong:// URI.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static RongIMClient.OnReceiveMessageListener appReceiveListener;
    private static boolean initialised;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the kit once: its context, the client, the default extension module and the route
     * of received messages to the app's listener and the event bus.
     */
    public static synchronized void init(Context context) {
        RongContext.init(context);
        RongIMClient.init(context);
        if (initialised) {
            return;
        }
        initialised = true;
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                boolean handled = false;
                RongIMClient.OnReceiveMessageListener listener = appReceiveListener;
                if (listener != null) {
                    handled = listener.onReceived(message, left);
                }
                EventBus.getDefault().post(new Event.OnReceiveMessageEvent(message, left));
                return handled;
            }
        });
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /**
     * Lets provider draw the content type its @ProviderTag names.
     */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        requireContext().registerMessageTemplate(provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        requireContext().setConversationBehaviorListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        appReceiveListener = listener;
    }

    private static RongContext requireContext() {
        RongContext context = RongContext.getInstance();
        if (context == null) {
            throw new IllegalStateException("RongIM.init has not been called");
        }
        return context;
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    /**
     * Lets provider draw the rows of the conversation list.
     */
    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        requireContext().setConversationTemplate(provider);
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        requireContext().setCurrentUserInfo(userInfo);
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    /**
     * With true, each outgoing content without a user carries the current user.
     */
    public void setMessageAttachedUserInfo(boolean attached) {
        requireContext().setMessageAttachedUserInfo(attached);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        requireContext().setOnSendMessageListener(listener);
    }

    /**
     * Opens rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=.. with an
     * ACTION_VIEW intent inside this app.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException("context, type and targetId are needed");
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the customer-service conversation with csId. No customer service stands behind this
     * stand-in, so the profile goes nowhere and the conversation holds only what this device sends.
     */
    public void startCustomerServiceChat(Context context, String csId, String title, CSCustomServiceInfo info) {
        // The SDK's RongIM passes the customer-service info on to the conversation screen it
        // opens. This stub drops info and opens the same kind of conversation that
        // startConversation opens for any other type.
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, csId, title);
    }

    // ---------------------------------------------------------------- sending

    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final Message outgoing = beforeSend(message);
        if (outgoing == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(outgoing, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                EventBus.getDefault().post(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(new Event.OnMessageSendErrorEvent(m, errorCode));
                afterSend(m, errorCode);
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        final Message outgoing = beforeSend(message);
        if (outgoing == null) {
            return;
        }
        RongIMClient.getInstance().sendImageMessage(outgoing, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message m) {
                EventBus.getDefault().post(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(new Event.OnMessageSendErrorEvent(m, errorCode));
                afterSend(m, errorCode);
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onProgress(Message m, int progress) {
                if (callback != null) {
                    callback.onProgress(m, progress);
                }
            }
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        final Message outgoing = beforeSend(message);
        if (outgoing == null) {
            return;
        }
        RongIMClient.getInstance().sendMediaMessage(outgoing, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message m) {
                EventBus.getDefault().post(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onProgress(Message m, int progress) {
                postProgress(m, progress);
                if (callback != null) {
                    callback.onProgress(m, progress);
                }
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(new Event.OnMessageSendErrorEvent(m, errorCode));
                afterSend(m, errorCode);
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }

            @Override
            public void onCanceled(Message m) {
                if (callback != null) {
                    callback.onCanceled(m);
                }
            }
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        final Message outgoing = beforeSend(message);
        if (outgoing == null) {
            return;
        }
        RongIMClient.getInstance().sendMediaMessage(outgoing, pushContent, pushData, new IRongCallback.ISendMediaMessageCallbackWithUploader() {
            @Override
            public void onAttached(Message m, IRongCallback.MediaMessageUploader uploader) {
                EventBus.getDefault().post(m);
                if (callback != null) {
                    callback.onAttached(m, uploader);
                }
            }

            @Override
            public void onProgress(Message m, int progress) {
                postProgress(m, progress);
                if (callback != null) {
                    callback.onProgress(m, progress);
                }
            }

            @Override
            public void onSuccess(Message m) {
                EventBus.getDefault().post(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                EventBus.getDefault().post(new Event.OnMessageSendErrorEvent(m, errorCode));
                afterSend(m, errorCode);
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }

            @Override
            public void onCanceled(Message m) {
                if (callback != null) {
                    callback.onCanceled(m);
                }
            }
        });
    }

    private static void postProgress(Message m, int progress) {
        if (m.getContent() instanceof FileMessage) {
            EventBus.getDefault().post(new Event.FileMessageEvent(m, progress));
        }
    }

    /**
     * The app's send listener may change or drop the message; the current user is attached when
     * the app asked for it.
     */
    private static Message beforeSend(Message message) {
        RongContext context = RongContext.getInstance();
        if (context == null || message == null) {
            return message;
        }
        Message outgoing = message;
        OnSendMessageListener listener = context.getOnSendMessageListener();
        if (listener != null) {
            outgoing = listener.onSend(message);
        }
        if (outgoing != null && outgoing.getContent() != null && context.isMessageAttachedUserInfo()
                && outgoing.getContent().getUserInfo() == null) {
            outgoing.getContent().setUserInfo(context.getCurrentUserInfo());
        }
        return outgoing;
    }

    private static void afterSend(Message message, RongIMClient.ErrorCode errorCode) {
        RongContext context = RongContext.getInstance();
        OnSendMessageListener listener = context == null ? null : context.getOnSendMessageListener();
        if (listener != null) {
            listener.onSent(message, errorCode == null ? null : SentMessageErrorCode.of(errorCode));
        }
    }

    // ---------------------------------------------------------------- conversation state

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    public void quitChatRoom(String chatRoomId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().quitChatRoom(chatRoomId, callback);
    }

    /**
     * Media of stored messages stays on this device, so no download is ever running to cancel.
     */
    public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback callback) {
        // This stub reports success at once and touches nothing, while the SDK's RongIM hands the
        // cancel on to RongIMClient.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // ---------------------------------------------------------------- listener types

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_CHATROOM, NOT_CONNECTED;

        static SentMessageErrorCode of(RongIMClient.ErrorCode code) {
            if (code == RongIMClient.ErrorCode.NOT_IN_CHATROOM) {
                return NOT_IN_CHATROOM;
            } else if (code == RongIMClient.ErrorCode.RC_DISCONN_EXCEPTION) {
                return NOT_CONNECTED;
            }
            return UNKNOWN;
        }
    }

    public interface OnSendMessageListener {
        /**
         * Called before a message goes out; the returned message is sent, null drops it.
         */
        Message onSend(Message message);

        /**
         * Called after; errorCode is null when the message went out.
         */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        /**
         * @return true when the app handled the click and the message's provider must not
         */
        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
