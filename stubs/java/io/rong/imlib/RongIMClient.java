/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the IM client. The real service relays
 * messages between users through its servers; this plain stand-in keeps everything on this device,
 * in memory, per connected user. Connecting with a token answers connected as the user the token
 * names (the text before its first '@', or the whole token). A sent message is stored, reported
 * through the send callbacks and then, unless it is a private message of the user connected here,
 * comes back once through the receive listener, as the service would deliver it to the
 * conversation's devices; a chat-room message of a user silenced there
 * (ChatRoomGags) is refused. No second user exists, so nothing arrives that
 * this device did not send or insert. History, conversation lists, unread counts, drafts, read
 * states and chat-room membership all answer from what is stored here.
 */
package io.rong.imlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.MessageHandler;
import io.rong.message.utils.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RongIMClient {

    private static final String TAG = "RongIMClient";

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<Class<?>, TypeInfo> TYPES = new HashMap<>();

    private static volatile OnReceiveMessageListener receiveMessageListener;
    private static volatile ConnectionStatusListener connectionStatusListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, Store> stores = new HashMap<>();
    private final Set<String> joinedChatRooms = new HashSet<>();
    private final AtomicInteger nextMessageId = new AtomicInteger(1);

    private volatile Context context;
    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /** logouts so far; a pending connect goes on only while none came after it */
    private volatile int logouts;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            app = app != null ? app : context;
            synchronized (INSTANCE) {
                // the messages live with the app's data: a new start of the app begins with its own
                if (INSTANCE.context != null && INSTANCE.context != app) {
                    INSTANCE.stores.clear();
                    INSTANCE.joinedChatRooms.clear();
                    INSTANCE.currentUserId = null;
                }
                INSTANCE.context = app;
            }
        }
    }

    /**
     * Connects as the user the token names. The answer comes on the main thread: onSuccess with
     * the user id, or onTokenIncorrect for an empty token; a connect that a logout overtakes before
     * then is dropped.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final int logouts = INSTANCE.logouts;
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        INSTANCE.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (logouts != INSTANCE.logouts) {
                    return;
                }
                String userId = userIdOf(token);
                if (TextUtils.isEmpty(userId)) {
                    INSTANCE.currentUserId = null;
                    INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                synchronized (INSTANCE) {
                    if (!userId.equals(INSTANCE.currentUserId)) {
                        INSTANCE.joinedChatRooms.clear();
                    }
                    INSTANCE.currentUserId = userId;
                }
                INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        return INSTANCE;
    }

    private static String userIdOf(String token) {
        if (token == null) {
            return null;
        }
        String trimmed = token.trim();
        int at = trimmed.indexOf('@');
        return at >= 0 ? trimmed.substring(0, at).trim() : trimmed;
    }

    /**
     * Makes a content type known by its MessageTag: its name, whether it is stored and counted,
     * and its handler.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        // Nothing is recorded here: typeOf reads the tag the first time a content of that type is
        // used, so any tagged type works whether or not it was passed in. The SDK, by contrast,
        // asks that custom types be registered before connecting.
        if (typeOf(type) == null) {
            throw new IllegalArgumentException(type + " has no @MessageTag");
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * Leaves the connection; this user's stored messages stay for the next connect.
     */
    public void logout() {
        synchronized (this) {
            logouts++;
            currentUserId = null;
            joinedChatRooms.clear();
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void disconnect() {
        // Here this is the same as logout. In the SDK, disconnect keeps push notifications coming,
        // while logout stops them.
        logout();
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        final ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(newStatus);
                }
            });
        }
    }

    // ---------------------------------------------------------------- sending

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here, as in every send below. The SDK hands them to
        // the service for the push notification an offline receiver gets.
        if (!valid(message)) {
            fail(message, ErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        final ErrorCode refusal = attach(message);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }
        });
        finish(message, refusal, callback);
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    /**
     * Images stay on this device: the local file is the message's address, and a thumbnail is
     * made from it when the message has none.
     */
    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 final SendImageMessageCallback callback) {
        IRongCallback.ISendMediaMessageCallback wrapped = callback == null ? null : new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message m) {
                callback.onAttached(m);
            }

            @Override
            public void onProgress(Message m, int progress) {
                callback.onProgress(m, progress);
            }

            @Override
            public void onSuccess(Message m) {
                callback.onSuccess(m);
            }

            @Override
            public void onError(Message m, ErrorCode errorCode) {
                callback.onError(m, errorCode);
            }

            @Override
            public void onCanceled(Message m) {
                callback.onError(m, ErrorCode.RC_MEDIA_EXCEPTION);
            }
        };
        sendMediaMessage(message, pushContent, pushData, wrapped);
    }

    /**
     * Media with no address of its own keeps its local file as the address.
     */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        if (!valid(message)) {
            fail(message, ErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        final ErrorCode refusal = attach(message);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }
        });
        if (refusal == null) {
            prepareMedia(message);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProgress(message, 100);
                    }
                }
            });
        }
        finish(message, refusal, callback);
    }

    /**
     * The app uploads the media itself and completes the uploader; the message goes out then.
     */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        final IRongCallback.ISendMessageCallback outcome = new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
            }

            @Override
            public void onSuccess(Message m) {
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        };
        if (!valid(message)) {
            fail(message, ErrorCode.PARAMETER_ERROR, outcome);
            return;
        }
        final ErrorCode refusal = attach(message);
        if (refusal != null) {
            finish(message, refusal, outcome);
            return;
        }
        final IRongCallback.MediaMessageUploader uploader = new IRongCallback.MediaMessageUploader() {
            private boolean done;

            @Override
            public void update(final int progress) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(message, progress);
                        }
                    }
                });
            }

            @Override
            public void success(Uri uri) {
                synchronized (this) {
                    if (done) {
                        return;
                    }
                    done = true;
                }
                if (message.getContent() instanceof MediaMessageContent) {
                    ((MediaMessageContent) message.getContent()).setMediaUrl(uri);
                }
                finish(message, null, outcome);
            }

            @Override
            public void error() {
                synchronized (this) {
                    if (done) {
                        return;
                    }
                    done = true;
                }
                finish(message, ErrorCode.RC_MEDIA_EXCEPTION, outcome);
            }
        };
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message, uploader);
                }
            }
        });
    }

    private static boolean valid(Message message) {
        return message != null && message.getContent() != null && message.getConversationType() != null
                && !TextUtils.isEmpty(message.getTargetId());
    }

    private void fail(final Message message, final ErrorCode code, final IRongCallback.ISendMessageCallback callback) {
        if (message != null) {
            message.setSentStatus(Message.SentStatus.FAILED);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message, code);
                }
            }
        });
    }

    /**
     * Fills in the sender, direction, time and names, and stores the message. Returns why it
     * cannot go out, or null.
     */
    private ErrorCode attach(Message message) {
        String userId = currentUserId;
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        if (message.getObjectName() == null) {
            message.setObjectName(objectNameOf(message.getContent()));
        }
        if (message.getUId() == null) {
            message.setUId(UUID.randomUUID().toString());
        }
        if (userId == null) {
            return ErrorCode.RC_DISCONN_EXCEPTION;
        }
        if (isStored(message.getContent())) {
            keep(message);
        }
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            synchronized (this) {
                if (!joinedChatRooms.contains(message.getTargetId())) {
                    return ErrorCode.NOT_IN_CHATROOM;
                }
                if (ChatRoomGags.isSilenced(message.getTargetId(), userId)) {
                    return ErrorCode.FORBIDDEN_IN_CHATROOM;
                }
            }
        }
        return null;
    }

    private void finish(final Message message, final ErrorCode error, final IRongCallback.ISendMessageCallback callback) {
        message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, error);
                }
            }
        });
        if (error == null) {
            deliverBack(message);
        }
    }

    /**
     * The service hands a sent message to every device of its conversation's members; here that
     * is this device only, and a private message only when the user connected here isn't its
     * sender. The copy carries the content as the receiving side decodes it.
     */
    private void deliverBack(Message sent) {
        final OnReceiveMessageListener listener = receiveMessageListener;
        if (listener == null || sent.getConversationType() == Conversation.ConversationType.PRIVATE
                && TextUtils.equals(sent.getSenderUserId(), currentUserId)) {
            return;
        }
        final Message copy = copyForDelivery(sent);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(copy, 0);
            }
        });
    }

    private Message copyForDelivery(Message m) {
        Message copy = new Message();
        copy.setConversationType(m.getConversationType());
        copy.setTargetId(m.getTargetId());
        copy.setMessageId(m.getMessageId());
        copy.setSenderUserId(m.getSenderUserId());
        copy.setObjectName(m.getObjectName());
        copy.setMessageDirection(m.getMessageDirection());
        copy.setSentStatus(m.getSentStatus());
        copy.setReceivedStatus(new Message.ReceivedStatus(m.getReceivedStatus() == null ? 0 : m.getReceivedStatus().getFlag()));
        copy.setSentTime(m.getSentTime());
        copy.setReceivedTime(System.currentTimeMillis());
        copy.setExtra(m.getExtra());
        copy.setUId(m.getUId());
        copy.setReadReceiptInfo(m.getReadReceiptInfo());
        MessageContent content = decoded(m.getContent());
        copy.setContent(content);
        MessageHandler handler = handlerOf(content);
        if (handler != null) {
            try {
                handler.decodeMessage(copy, content);
            } catch (RuntimeException e) {
                RLog.e(TAG, "decodeMessage failed: " + e.getMessage());
            }
        }
        return copy;
    }

    /**
     * The content rebuilt from its own encoding through its (byte[]) constructor, or the content
     * itself when the type has no such constructor.
     */
    private static MessageContent decoded(MessageContent content) {
        if (content == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> constructor = content.getClass().getConstructor(byte[].class);
            MessageContent copy = constructor.newInstance((Object) content.encode());
            if (copy.getUserInfo() == null) {
                copy.setUserInfo(content.getUserInfo());
            }
            if (copy.getMentionedInfo() == null) {
                copy.setMentionedInfo(content.getMentionedInfo());
            }
            return copy;
        } catch (Exception e) {
            return content;
        }
    }

    private void prepareMedia(Message message) {
        MessageContent content = message.getContent();
        if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            if (image.getThumUri() == null && image.getLocalUri() != null && context != null) {
                image.setThumUri(makeThumbnail(image.getLocalUri(), message.getUId()));
            }
        }
        if (content instanceof MediaMessageContent) {
            MediaMessageContent media = (MediaMessageContent) content;
            if (media.getMediaUrl() == null) {
                media.setMediaUrl(media.getLocalPath());
            }
        }
    }

    private Uri makeThumbnail(Uri source, String name) {
        Bitmap thumb = null;
        try {
            thumb = BitmapUtil.getThumbBitmap(context, source, 240, 100);
        } catch (RuntimeException e) {
            RLog.e(TAG, "thumbnail failed: " + e.getMessage());
        }
        if (thumb == null) {
            return source;
        }
        File dir = new File(context.getCacheDir(), "rong_image");
        if (!dir.exists() && !dir.mkdirs()) {
            return source;
        }
        File file = new File(dir, "thumb_" + name + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            thumb.compress(Bitmap.CompressFormat.JPEG, 30, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return source;
        } finally {
            closeQuietly(out);
            thumb.recycle();
        }
    }

    // ---------------------------------------------------------------- stored messages

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, System.currentTimeMillis(), callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        if (type == null || TextUtils.isEmpty(targetId) || content == null) {
            error(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (currentUserId == null) {
            error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setReceivedStatus(receivedStatus != null ? receivedStatus : new Message.ReceivedStatus(0));
        message.setSentTime(sentTime);
        message.setReceivedTime(System.currentTimeMillis());
        message.setObjectName(objectNameOf(content));
        message.setUId(UUID.randomUUID().toString());
        keep(message);
        success(callback, message);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        if (type == null || TextUtils.isEmpty(targetId) || content == null) {
            error(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (currentUserId == null) {
            error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(sentStatus != null ? sentStatus : Message.SentStatus.SENT);
        message.setSentTime(sentTime);
        message.setReceivedTime(sentTime);
        message.setObjectName(objectNameOf(content));
        message.setUId(UUID.randomUUID().toString());
        keep(message);
        success(callback, message);
    }

    /**
     * Up to count stored messages of the conversation older than oldestMessageId (all when it is
     * -1 or not found), newest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            List<Message> all = conversationOf(store, type, targetId);
            int end = all.size();
            if (oldestMessageId > 0) {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).getMessageId() == oldestMessageId) {
                        end = i;
                        break;
                    }
                }
            }
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(all.get(i));
            }
        }
        success(callback, result);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            store.messages.removeAll(conversationOf(store, type, targetId));
        }
        success(callback, true);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (messageIds == null || messageIds.length == 0) {
            error(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            for (int id : messageIds) {
                Message message = findById(store, id);
                if (message != null) {
                    store.messages.remove(message);
                }
            }
        }
        success(callback, true);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            Message message = findById(store(), messageId);
            found = message != null;
            if (found) {
                message.setSentStatus(sentStatus);
            }
        }
        success(callback, found);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            Message message = findById(store(), messageId);
            found = message != null;
            if (found) {
                message.setReceivedStatus(receivedStatus);
            }
        }
        success(callback, found);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            Set<Conversation.ConversationType> wanted = types == null || types.length == 0
                    ? null : new HashSet<>(Arrays.asList(types));
            Map<String, List<Message>> byKey = new LinkedHashMap<>();
            for (Message m : store.messages) {
                String key = key(m.getConversationType(), m.getTargetId());
                List<Message> list = byKey.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    byKey.put(key, list);
                }
                list.add(m);
            }
            for (Map.Entry<String, List<Message>> entry : byKey.entrySet()) {
                List<Message> list = entry.getValue();
                Message latest = list.get(list.size() - 1);
                if (store.removed.contains(entry.getKey())
                        || (wanted != null && !wanted.contains(latest.getConversationType()))) {
                    continue;
                }
                Conversation c = new Conversation();
                c.setConversationType(latest.getConversationType());
                c.setTargetId(latest.getTargetId());
                c.setSenderUserId(latest.getSenderUserId());
                c.setObjectName(latest.getObjectName());
                c.setLatestMessage(latest.getContent());
                c.setLatestMessageId(latest.getMessageId());
                c.setSentTime(latest.getSentTime());
                c.setReceivedTime(latest.getReceivedTime());
                c.setUnreadMessageCount(unreadCount(list));
                c.setDraft(store.drafts.get(entry.getKey()));
                result.add(c);
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        success(callback, result);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            store.removed.add(key(type, targetId));
        }
        success(callback, true);
    }

    /**
     * Unread counted messages of every conversation in the list; chat rooms count none.
     */
    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            for (Message m : store.messages) {
                if (m.getConversationType() != Conversation.ConversationType.CHATROOM
                        && !store.removed.contains(key(m.getConversationType(), m.getTargetId()))
                        && isUnread(m)) {
                    total++;
                }
            }
        }
        success(callback, total);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        markRead(type, targetId, Long.MAX_VALUE);
        success(callback, currentUserId != null);
    }

    /**
     * Mentions of this user among the conversation's unread messages.
     */
    public void getUnreadMentionedMessages(Conversation.ConversationType type, String targetId, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            for (Message m : conversationOf(store, type, targetId)) {
                if (isUnread(m) && m.getContent().getMentionedInfo() != null) {
                    result.add(m);
                }
            }
        }
        success(callback, result);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            if (TextUtils.isEmpty(content)) {
                store.drafts.remove(key(type, targetId));
            } else {
                store.drafts.put(key(type, targetId), content);
            }
        }
        success(callback, true);
    }

    public void getTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        String draft;
        synchronized (this) {
            Store store = store();
            if (store == null) {
                error(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            draft = store.drafts.get(key(type, targetId));
        }
        success(callback, draft);
    }

    // ---------------------------------------------------------------- read states

    /**
     * Tells the other side that this user has read up to timestamp; here it marks this user's
     * received messages of the conversation up to then as read.
     */
    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp) {
        markRead(type, targetId, timestamp);
    }

    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp,
                                           OperationCallback callback) {
        markRead(type, targetId, timestamp);
        done(callback, currentUserId == null ? ErrorCode.RC_DISCONN_EXCEPTION : null);
    }

    /**
     * Answers read-receipt requests of the given messages; the stored copies record that they
     * were answered.
     */
    public void sendReadReceiptResponse(Conversation.ConversationType type, String targetId, List<Message> messages,
                                        OperationCallback callback) {
        if (messages == null || messages.isEmpty()) {
            done(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        synchronized (this) {
            Store store = store();
            if (store == null) {
                done(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            for (Message m : messages) {
                Message stored = findById(store, m.getMessageId());
                for (Message target : stored == null ? Collections.singletonList(m) : Arrays.asList(m, stored)) {
                    ReadReceiptInfo info = target.getReadReceiptInfo();
                    if (info == null) {
                        info = new ReadReceiptInfo();
                        info.setIsReadReceiptMessage(true);
                        target.setReadReceiptInfo(info);
                    }
                    info.setHasRespond(true);
                }
            }
        }
        done(callback, null);
    }

    /**
     * Typing states go to the other side of a private chat; this device has no other side.
     */
    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
    }

    /**
     * Hands a customer-service chat from the robot to a person; no customer service stands
     * behind this stand-in.
     */
    public void switchToHumanMode(String targetId) {
    }

    private void markRead(Conversation.ConversationType type, String targetId, long upTo) {
        synchronized (this) {
            Store store = store();
            if (store == null) {
                return;
            }
            for (Message m : conversationOf(store, type, targetId)) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && m.getSentTime() <= upTo) {
                    if (m.getReceivedStatus() == null) {
                        m.setReceivedStatus(new Message.ReceivedStatus(0));
                    }
                    m.getReceivedStatus().setRead();
                }
            }
        }
    }

    // ---------------------------------------------------------------- chat rooms

    /**
     * Joins the room; with defMessageCount above 0 that many of its latest stored messages come
     * through the receive listener, oldest first.
     */
    public void joinChatRoom(final String chatRoomId, int defMessageCount, OperationCallback callback) {
        if (TextUtils.isEmpty(chatRoomId)) {
            done(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        List<Message> recent = new ArrayList<>();
        synchronized (this) {
            Store store = store();
            if (store == null) {
                done(callback, ErrorCode.RC_DISCONN_EXCEPTION);
                return;
            }
            joinedChatRooms.add(chatRoomId);
            // Here 0 or below fetches nothing. In the SDK, -1 fetches none, 0 fetches 10, and at
            // most 50 are fetched.
            if (defMessageCount > 0) {
                List<Message> all = conversationOf(store, Conversation.ConversationType.CHATROOM, chatRoomId);
                recent.addAll(all.subList(Math.max(0, all.size() - Math.min(defMessageCount, 50)), all.size()));
            }
        }
        done(callback, null);
        final OnReceiveMessageListener listener = receiveMessageListener;
        for (int i = 0; listener != null && i < recent.size(); i++) {
            final Message copy = copyForDelivery(recent.get(i));
            final int left = recent.size() - 1 - i;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(copy, left);
                }
            });
        }
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        synchronized (this) {
            joinedChatRooms.remove(chatRoomId);
        }
        done(callback, null);
    }

    // ---------------------------------------------------------------- media

    /**
     * Fetches url (an http(s) address or a local path) into this app's files, under
     * rong_media/&lt;type&gt;/, and answers the local path.
     */
    public void downloadMedia(Conversation.ConversationType type, String targetId, final MediaType mediaType,
                              final String url, final DownloadMediaCallback callback) {
        final Context ctx = context;
        if (TextUtils.isEmpty(url) || ctx == null || mediaType == null) {
            error(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                File dest = null;
                try {
                    File dir = new File(ctx.getFilesDir(), "rong_media/" + mediaType.name().toLowerCase(Locale.US));
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    String name = Uri.parse(url).getLastPathSegment();
                    dest = new File(dir, TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name);
                    long total;
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        total = connection.getContentLength();
                        in = connection.getInputStream();
                    } else {
                        File source = new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
                        total = source.length();
                        in = new FileInputStream(source);
                    }
                    out = new FileOutputStream(dest);
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    int lastProgress = -1;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        read += n;
                        final int progress = total > 0 ? (int) (read * 100 / total) : 0;
                        if (progress != lastProgress && callback != null) {
                            lastProgress = progress;
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress);
                                }
                            });
                        }
                    }
                    success(callback, dest.getAbsolutePath());
                } catch (IOException e) {
                    RLog.e(TAG, "downloadMedia " + url + ": " + e.getMessage());
                    if (dest != null) {
                        dest.delete();
                    }
                    error(callback, ErrorCode.RC_MEDIA_EXCEPTION);
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        });
    }

    // ---------------------------------------------------------------- store helpers

    private static final class Store {
        final List<Message> messages = new ArrayList<>();
        final Map<String, String> drafts = new HashMap<>();
        final Set<String> removed = new HashSet<>();
    }

    private static final class TypeInfo {
        final String objectName;
        final int flag;
        final Class<? extends MessageHandler> handlerClass;
        MessageHandler handler;

        TypeInfo(MessageTag tag) {
            objectName = tag.value();
            flag = tag.flag();
            handlerClass = tag.messageHandler();
        }
    }

    private static TypeInfo typeOf(Class<?> type) {
        if (type == null) {
            return null;
        }
        synchronized (TYPES) {
            TypeInfo info = TYPES.get(type);
            if (info == null) {
                MessageTag tag = type.getAnnotation(MessageTag.class);
                if (tag == null) {
                    return null;
                }
                info = new TypeInfo(tag);
                TYPES.put(type, info);
            }
            return info;
        }
    }

    private static String objectNameOf(MessageContent content) {
        TypeInfo info = content == null ? null : typeOf(content.getClass());
        return info == null ? null : info.objectName;
    }

    private static int flagOf(MessageContent content) {
        TypeInfo info = content == null ? null : typeOf(content.getClass());
        return info == null ? MessageTag.ISCOUNTED : info.flag;
    }

    private static boolean isStored(MessageContent content) {
        return (flagOf(content) & MessageTag.ISPERSISTED) != 0;
    }

    private static boolean isUnread(Message m) {
        return m.getMessageDirection() == Message.MessageDirection.RECEIVE
                && (m.getReceivedStatus() == null || !m.getReceivedStatus().isRead())
                && (flagOf(m.getContent()) & MessageTag.ISCOUNTED & ~MessageTag.ISPERSISTED) != 0;
    }

    private static int unreadCount(List<Message> messages) {
        int count = 0;
        for (Message m : messages) {
            if (isUnread(m)) {
                count++;
            }
        }
        return count;
    }

    private MessageHandler handlerOf(MessageContent content) {
        TypeInfo info = content == null ? null : typeOf(content.getClass());
        if (info == null || info.handlerClass == null || info.handlerClass == MessageHandler.class || context == null) {
            return null;
        }
        synchronized (info) {
            if (info.handler == null) {
                try {
                    info.handler = info.handlerClass.getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    RLog.e(TAG, "cannot create " + info.handlerClass + ": " + e);
                    return null;
                }
            }
            return info.handler;
        }
    }

    private synchronized Store store() {
        String userId = currentUserId;
        if (userId == null) {
            return null;
        }
        Store store = stores.get(userId);
        if (store == null) {
            store = new Store();
            stores.put(userId, store);
        }
        return store;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    private static List<Message> conversationOf(Store store, Conversation.ConversationType type, String targetId) {
        List<Message> result = new ArrayList<>();
        for (Message m : store.messages) {
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)) {
                result.add(m);
            }
        }
        return result;
    }

    private static Message findById(Store store, int messageId) {
        if (store == null || messageId <= 0) {
            return null;
        }
        for (Message m : store.messages) {
            if (m.getMessageId() == messageId) {
                return m;
            }
        }
        return null;
    }

    /**
     * Stores the message in sent-time order, giving it an id unless it is already stored, and
     * lets its content's handler keep what it needs.
     */
    private void keep(Message message) {
        synchronized (this) {
            Store store = store();
            if (store == null) {
                return;
            }
            Message existing = findById(store, message.getMessageId());
            if (existing != null) {
                store.messages.remove(existing);
            } else {
                message.setMessageId(nextMessageId.getAndIncrement());
            }
            int at = store.messages.size();
            while (at > 0 && store.messages.get(at - 1).getSentTime() > message.getSentTime()) {
                at--;
            }
            store.messages.add(at, message);
            store.removed.remove(key(message.getConversationType(), message.getTargetId()));
        }
        MessageHandler handler = handlerOf(message.getContent());
        if (handler != null) {
            try {
                handler.encodeMessage(message);
            } catch (RuntimeException e) {
                RLog.e(TAG, "encodeMessage failed: " + e.getMessage());
            }
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private <T> void success(final ResultCallback<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private void error(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }

    private void done(final OperationCallback callback, final ErrorCode code) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (code == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(code);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- callback and state types

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        PARAMETER_ERROR(1, "parameter error"),
        RC_DISCONN_EXCEPTION(2, "not connected to the IM service"),
        NOT_IN_CHATROOM(3, "not in the chat room"),
        RC_MEDIA_EXCEPTION(4, "media transfer failed"),
        FORBIDDEN_IN_CHATROOM(5, "silenced in the chat room");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum MediaType {
        IMAGE, AUDIO, VIDEO, FILE
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class DownloadMediaCallback extends ResultCallback<String> {
        public abstract void onProgress(int progress);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many messages of the same batch are still to come
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "network unavailable"),
            CONNECTED(0, "connected"),
            CONNECTING(1, "connecting"),
            DISCONNECTED(2, "disconnected"),
            TOKEN_INCORRECT(3, "token incorrect");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }
}
