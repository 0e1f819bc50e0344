/*
 * Wraps the RongIM chat SDK as a lazily created singleton. init registers the SDK, the custom
 * message types and the listeners once per process. The connect paths take a token either from
 * SharedPreferences under "rongIM" or from the server through TokenCallback, then call
 * RongIM.connect. Any connection or token failure schedules a new attempt after five seconds, held
 * in one static Disposable that logout and the next connectRongIM cancel. Incoming messages are
 * rerouted for customer service, raise an in-app dialog and unread broadcasts, then fan out to
 * registered listeners, while sent messages are mirrored to ChatRepository by content type.
 */
package com.galbedex.sm.module.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.model.net.task.FileUpdateTask;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmDialogFragment;
import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.net.impl.RxDelayHandler;
import com.galbedex.net.loader.BitmapUtil;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.im.activity.RongIMConversationActivity;
import com.galbedex.sm.module.im.callback.ChatRoomMessageCallback;
import com.galbedex.sm.module.im.chatroom.ChatRepository;
import com.galbedex.sm.module.im.itemprovider.ChatRoomInfoMessageProvider;
import com.galbedex.sm.module.im.itemprovider.ChatRoomTipMessageProvider;
import com.galbedex.sm.module.im.itemprovider.ConversationTemplateProvider;
import com.galbedex.sm.module.im.itemprovider.RewardMessageProvider;
import com.galbedex.sm.module.im.itemprovider.TipsMessageProvider;
import com.galbedex.sm.module.im.itemprovider.VideoMessageProvider;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomInfoMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomSilentMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomTipMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmRewardMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmTipsMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmVideoMessage;
import com.galbedex.sm.module.im.plugin.PluginExtensionModule;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * @function: RongImManager 融云相关的操作管理
 * @function: 初始化、连接,打开聊天窗口、未读消息监听
 */
public class RongImManager {

    /**
     * Single shared manager, created on first getInstance call and kept for the life of the
     * process.
     */
    private static RongImManager instance;
    /**
     * Non-null only after init has run; init checks it to return early, so the SDK, providers and
     * listeners are registered at most once.
     */
    private Context context;
    /**
     * The prompt dialog currently on screen, if any; the receive handler dismisses it before
     * showing a new one, so at most one prompt is shown at a time.
     */
    private SmDialogFragment dialog;
    /**
     * User ids whose profile lookup is in flight; fetchUserInfo skips ids already here. An id is
     * removed on success or on a non-ReturnJsonCodeException fallback failure, but stays when the
     * first lookup fails for a non-numeric id or the fallback fails with ReturnJsonCodeException,
     * which blocks later lookups for it.
     */
    private List<String> pendingUserIds = new ArrayList<>();
    /**
     * Extra receive listeners, kept free of duplicates and called in insertion order for every
     * incoming message.
     */
    private List<RongIMClient.OnReceiveMessageListener> receiveListeners = new ArrayList<>();
    /**
     * Time in milliseconds of the last completed user-data check; it starts at 0, so the first
     * unread query always refreshes.
     */
    private static long lastUnreadCheckTime;
    /**
     * Pending five-second reconnect task; replaced each time a retry is scheduled and disposed by
     * logout and connectRongIM.
     */
    private static Disposable connectDisposable;
    /**
     * Marks the one token request whose answer still counts; TokenCallback drops results when it
     * is no longer this value, and logout and a successful connect set it to null.
     */
    private static TokenCallback tokenCallback;
    /**
     * Logged-in user captured by connectIfLoggedIn; its id is sent with the token request and
     * saved as the cached uid.
     */
    private static UserSystem currentUser;

    private RongImManager() {
    }

    /**
     * The lock is taken only while instance is still null, and the second check inside stops two
     * threads from both creating a manager.
     */
    public static RongImManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new RongImManager();
                }
            }
        }
        return instance;
    }

    /**
     * RongIM.init runs first because every following step registers with the SDK it sets up.
     */
    public void init(Context context) {
        if (this.context != null) {
            //已经初始化过了
            return;
        }
        this.context = context;
        RongIM.init(context);
        initReceiveMessageListener();
        initSendMessageListener();
        registerMessageProviders();
        initConversationListener();
        initConnectionStatusListener();
    }

    public void connect(Context context) {
        connectIfLoggedIn(context, null);
    }

    /**
     * Reads the logged-in user; with none, it only logs and returns, so no connection is attempted
     * and callback is never invoked.
     */
    public void connectIfLoggedIn(Context context, DefaultConnectCallback callback) {
        currentUser = UserDataManager.getInstance().getUserSystem();
        if (currentUser == null) {
            Logger.d("rongIM", "当前没有登录用户信息，无法融云初始化");
            return;
        }
        connectWithCachedToken(context, callback);
    }

    /**
     * Nulling tokenCallback makes any token response still in flight be ignored, and disposing
     * connectDisposable stops a scheduled reconnect before the SDK logs out; SDK exceptions are
     * printed and swallowed.
     */
    public void logout() {
        tokenCallback = null;
        if (connectDisposable != null) connectDisposable.dispose();
        try {
            RongIM.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads another user's profile through SmDataProvider, falling back to a direct HTTP lookup by
     * numeric id, and pushes name and avatar into RongUserInfoManager. Requires a logged-in user,
     * whose id is read without a null check.
     */
    public void fetchUserInfo(String userId) {
        // Duplicate requests for an id already being fetched are dropped here.
        if (pendingUserIds.contains(userId)) return;
        pendingUserIds.add(userId);
        SmDataProvider.getInstance().getOtherUserInfo(userId, UserDataManager.getInstance().getUserSystem().getUserId() + "", null, new ResultUICallback() {
            @Override
            public void onNext(Object o) {
                applyUser((UserSystem) o);
            }

            public void applyUser(UserSystem o) {
                super.onNext(o);
                updateRongUserInfo(o);
                pendingUserIds.remove(userId);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only numeric ids get the fallback: "1234" becomes 1234 and is retried, while
                // "abc" gives 0, nothing further happens and the id stays in pendingUserIds.
                int v = StringUtil.integerValueOf(userId, 0);
                if (v != 0) {
                    // Records an analytics event each time the fallback lookup is used.
                    MobclickAgent.onEvent(SmApplication.getBaseContext(), "getUser_RongIMManager");
                    HttpManager.getGetModeImpl().getOtherUserById(v, UserDataManager.getInstance().getUserSystem().getUserId(), new SimpleSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            applyUser((UserSystem) o);
                        }

                        public void applyUser(UserSystem o) {
                            updateRongUserInfo(o);
                            pendingUserIds.remove(userId);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A ReturnJsonCodeException leaves the id pending, so later calls for
                            // it return at once; any other error frees the id so it can be fetched
                            // again.
                            if (!(e instanceof ReturnJsonCodeException)) {
                                pendingUserIds.remove(userId);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Builds the SDK UserInfo from the user's id as a decimal string, name and avatar URL, using
     * "" when the resolved URL is empty.
     */
    private void updateRongUserInfo(UserSystem o) {
        String headUrl = HttpStringUtil.getImageRealUrl(o.getUserHeadUrl());
        if (TextUtils.isEmpty(headUrl)) headUrl = "";
        RongUserInfoManager.getInstance().setUserInfo(new UserInfo(o.getUserId() + "", o.getUserName(), Uri.parse(HttpStringUtil.getImageRealUrl(headUrl))));
    }

    /**
     * Swaps the first DefaultExtensionModule found for a PluginExtensionModule; if none is
     * registered, no plugin module is added. Then each custom message type is registered, most of
     * them paired with the provider that renders it.
     */
    private void registerMessageProviders() {
        List<IExtensionModule> list = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule currentModule = null;
        if (list != null) {
            for (IExtensionModule module : list) {
                if (module instanceof DefaultExtensionModule) {
                    currentModule = module;
                    break;
                }
            }
        }
        if (currentModule != null) {
            // 注销原始扩展模块
            RongExtensionManager.getInstance().unregisterExtensionModule(currentModule);
            RongExtensionManager.getInstance().registerExtensionModule(new PluginExtensionModule());
        }

        // Each type is registered before its template; SmChatRoomSilentMessage is registered
        // without a template.
        RongIM.registerMessageType(SmRewardMessage.class);
        RongIM.registerMessageTemplate(new RewardMessageProvider());
        RongIM.registerMessageType(SmTipsMessage.class);
        RongIM.registerMessageTemplate(new TipsMessageProvider());
        RongIM.registerMessageType(SmVideoMessage.class);
        RongIM.registerMessageTemplate(new VideoMessageProvider());
        RongIM.registerMessageType(SmChatRoomSilentMessage.class);
        RongIM.registerMessageType(SmChatRoomInfoMessage.class);
        RongIM.registerMessageTemplate(new ChatRoomInfoMessageProvider());
        RongIM.registerMessageType(SmChatRoomTipMessage.class);
        RongIM.registerMessageTemplate(new ChatRoomTipMessageProvider());
    }

    /**
     * 设置会话界面操作的监听器。
     */
    private void initConversationListener() {
        // The portrait handler opens the user-info screen only for private conversations with a
        // numeric user id, and returns true in every case, reporting the click as handled even
        // when nothing opened.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                int uId = StringUtil.integerValueOf(userInfo.getUserId(), 0);
                if (uId != 0 && conversationType == Conversation.ConversationType.PRIVATE) {
                    ActivityRouter.startActivity(context, ActivityRouterConfig.ACTIVITY_USER_INFO + "?idstr=" + uId, 0);
                }
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // Returns false after stopping audio, so the SDK still performs its own click
                // handling.
                if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                    //点击聊天室消息时，停止播放
                    SmAudioPlayManager.getInstance().stopPlay();
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    /**
     * Converts a server user into SDK UserInfo the same way as setCurrentUser, but refreshes the
     * SDK's cached entry for that user instead.
     */
    public void refreshUserInfoCache(UserSystem data) {
        String avatorUrl = HttpStringUtil.getImageRealUrl(data.getUserHeadUrl());
        if (TextUtils.isEmpty(avatorUrl)) avatorUrl = "";
        Logger.d("融云获取服务器用户信息成功:" + data.getUserId());
        UserInfo userInfo = new UserInfo(String.valueOf(data.getUserId()), data.getUserName(), Uri.parse(avatorUrl));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    /**
     * Uses the cached token only when the cached uid equals the logged-in user's id. For example,
     * a cached uid "42" with logged-in user 57 triggers a new token request, as does a missing or
     * blank cache.
     */
    private void connectWithCachedToken(Context context, DefaultConnectCallback callback) {
        Map<String, String> cache = AppUtil.getFromSharePreferences(context, "rongIM", "uid", "token");
        if (cache == null || cache.isEmpty() || TextUtils.isEmpty(cache.get("uid")) || !TextUtils.equals(cache.get("uid"), UserDataManager.getInstance().getUserSystem().getUserId() + "")) {
            // A new TokenCallback becomes the current one, so any answer to an earlier token
            // request is ignored.
            tokenCallback = new TokenCallback();
            tokenCallback.setCallback(callback);
            HttpManager.getGetModeImpl().getRongIMToken(currentUser.getUserId(), tokenCallback.unShowDefaultMessage());
        } else {
            connectWithToken(context, cache.get("token"), callback);
        }
    }

    /**
     * On success, sets the SDK's current user, registers the conversation template and reports
     * "连接成功" to callback. onTokenIncorrect is not overridden here, so a bad token is only logged
     * by DefaultConnectCallback and callback is not told.
     */
    private static void connectWithToken(final Context context, String token, final RongIMClient.ConnectCallback callback) {
        getInstance().connectRongIM(token, new DefaultConnectCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                setCurrentUser(UserDataManager.getInstance().getUserSystem());
                RongIM.getInstance().registerConversationTemplate(new ConversationTemplateProvider());
                if (callback != null) callback.onSuccess("连接成功");
                // Connection done, so no token request is treated as current any more.
                tokenCallback = null;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                super.onError(errorCode);
                // Blanking uid and token makes connectWithCachedToken miss the cache, so the retry
                // requests a fresh token.
                Map<String, String> map = new ArrayMap<>();
                map.put("uid", "");
                map.put("token", "");
                AppUtil.saveToSharePreference(context, "rongIM", map);
                if (callback != null) callback.onError(errorCode);
                // 5秒后重新连接
                RxDelayHandler<Integer> delayHandler = new RxDelayHandler<Integer>(5, TimeUnit.SECONDS) {
                    @Override
                    public Integer doSomethingBackground() {
                        return 0;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The retry goes through connect, which re-reads the logged-in user and
                        // skips reconnecting if nobody is logged in, and passes no callback, so
                        // the original caller hears nothing about it.
                        getInstance().connect(context);
                    }
                };
                // Stored so logout or the next connectRongIM can cancel the pending retry.
                connectDisposable = delayHandler.getDisposable();
                delayHandler.execute();
            }
        });
    }

    /**
     * Null users are ignored. Enabling attached user info makes sent messages carry this user's
     * id, name and avatar.
     */
    public static void setCurrentUser(UserSystem user) {
        if (user == null) return;
        String avatorUrl = HttpStringUtil.getImageRealUrl(user.getUserHeadUrl());
        if (TextUtils.isEmpty(avatorUrl)) avatorUrl = "";
        UserInfo userInfo = new UserInfo(String.valueOf(user.getUserId()), user.getUserName(), Uri.parse(avatorUrl));
        RongIM.getInstance().setCurrentUserInfo(userInfo);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * getCurrentUserId serves as a probe; if it throws, init is attempted with the application
     * context, which returns early when the manager was already initialized. The result is true
     * only for status CONNECTED.
     */
    public boolean isConnected() {
        try {
            RongIM.getInstance().getCurrentUserId();
        } catch (Exception e) {
            e.printStackTrace();
            getInstance().init(SmApplication.getBaseContext());
        }
        return RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    public Uri buildChatRoomUri(Context context, String targetId, String title) {
        return Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                .appendPath(Conversation.ConversationType.CHATROOM.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("presenterId", title).build();
    }

    /**
     * A null callback is replaced by the logging default. Any pending retry is cancelled first, so
     * a scheduled reconnect cannot start a second connection alongside this one.
     */
    public void connectRongIM(@NonNull String token, @Nullable DefaultConnectCallback callback) {
        if (callback == null) {
            callback = new DefaultConnectCallback();
        }
        if (connectDisposable != null) {
            connectDisposable.dispose();
            connectDisposable = null;
        }
        RongIM.connect(token, callback);
    }

    /**
     * Receives the token request's result and, while it is still the current tokenCallback, caches
     * the token and connects, or reports the failure and schedules a retry.
     */
    private class TokenCallback extends ResultUICallback {

        /**
         * Caller's connect callback, passed on to connectWithToken or told of a token failure.
         */
        private DefaultConnectCallback callback;

        @Override
        public void onNext(Object o) {
            saveTokenAndConnect((ReturnJson) o);
        }

        public void saveTokenAndConnect(ReturnJson o) {
            super.onNext(o);
            // Stale request: a newer request, logout or a finished connection replaced this
            // callback.
            if (tokenCallback != this) return;
            Map<String, String> map = new ArrayMap<>();
            map.put("token", o.getContent());
            map.put("uid", String.valueOf(RongImManager.currentUser.getUserId()));
            // The token is cached under currentUser's id only when non-empty, so the next connect
            // for the same user can skip the request.
            if (!TextUtils.isEmpty(o.getContent())) AppUtil.saveToSharePreference(SmApplication.getBaseContext(), "rongIM", map);
            if (TextUtils.isEmpty(o.getContent())) {
                // An empty token is treated as a failure and takes the same retry path as a
                // network error.
                onError(new ReturnJsonCodeException("token is null"));
            } else {
                connectWithToken(SmApplication.getBaseContext(), o.getContent(), callback);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (tokenCallback != this) return;
            Logger.d("融云连接失败：" + e.getMessage());
            if (callback != null) {
                // Every token failure reaches the caller as RC_DISCONN_EXCEPTION, whatever its
                // cause.
                callback.onError(RongIMClient.ErrorCode.RC_DISCONN_EXCEPTION);
            }
            // 5秒后重新连接
            RxDelayHandler<Integer> delayHandler = new RxDelayHandler<Integer>(5, TimeUnit.SECONDS) {
                @Override
                public Integer doSomethingBackground() {
                    return zero();
                }

                public Integer zero() {
                    return 0;
                }

                @Override
                public void onNext(Integer integer) {
                    // The retry checks the cache again and, on a miss, issues a new token request
                    // without a caller callback.
                    RongImManager.this.connectWithCachedToken(SmApplication.getBaseContext(), null);
                }
            };
            // Kept so logout or connectRongIM can cancel this retry.
            connectDisposable = delayHandler.getDisposable();
            delayHandler.execute();
        }

        void setCallback(DefaultConnectCallback callback) {
            this.callback = callback;
        }
    }


    /**
     * Connect callback that only logs; it is the fallback in connectRongIM and the base that
     * connectWithToken extends.
     */
    public static class DefaultConnectCallback extends RongIMClient.ConnectCallback {

        @Override
        public void onTokenIncorrect() {
            Logger.d("token错误", "token错误");
        }

        @Override
        public void onSuccess(String s) {
            Logger.d("融云连接成功", "融云连接成功");
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            Logger.d("融云连接失败：" + errorCode.getMessage(), "融云连接失败：" + errorCode.getMessage());
        }
    }

    /**
     * Passes the numeric value of every connection status change to UserDataManager.
     */
    private void initConnectionStatusListener() {
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                UserDataManager.sendRongIMConnectionStatusChanged(connectionStatus.getValue());
            }
        });
    }

    /**
     * onSend logs and returns the message unchanged. onSent mirrors each sent message to
     * ChatRepository with a type code: 0 text, 1 image, 2 voice, 3 reward, 5 video; other content
     * types are not mirrored.
     */
    private void initSendMessageListener() {
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                //消息发送之前：替换数据或者其他操作，并将处理结果返回
                Logger.d("消息发送前---->  SenderUserId:" + message.getSenderUserId() + ",\nTargetId:" + message.getTargetId());
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                //消息发送之后，并将处理结果返回
                Logger.d("消息发送后---->  SenderUserId:" + message.getSenderUserId() + ",\nTargetId:" + message.getTargetId());
                String senderId = message.getSenderUserId();
                String targetId = message.getTargetId();
                // Target id parsed as the consult id, 0 when it is not numeric.
                int consultId = StringUtil.integerValueOf(targetId, 0);
                MessageContent messageContent = message.getContent();
                String censorKey = null;
                if (messageContent instanceof TextMessage) {
                    String content = ((TextMessage) messageContent).getContent();
                    //发送普通消息
                    ChatRepository.getInstance().sendChatMessage(0, content, null, null, senderId, targetId, 0, censorKey, consultId, message);
                } else if (messageContent instanceof ImageMessage) {
                    //发送图片消息
                    sendImageMessage((ImageMessage) messageContent, senderId, targetId, message);
                } else if (messageContent instanceof VoiceMessage) {
                    //发送语音消息
                    uploadVoiceMessage((VoiceMessage) messageContent, senderId, targetId, message);
                } else if (messageContent instanceof SmRewardMessage) {
                    //发送打赏消息
                    SmRewardMessage rewardMessage = (SmRewardMessage) messageContent;
                    // Both reward texts are joined with a marker: "A" and "B" become
                    // "A#message#B".
                    String content = rewardMessage.getContentToMe() + "#message#" + rewardMessage.getContentToOther();
                    ChatRepository.getInstance().sendChatMessage(3, content, null, null, senderId, targetId, 0, censorKey, consultId, message);
                } else if (messageContent instanceof SmVideoMessage) {
                    //发送视频消息
                    SmVideoMessage videoMessage = (SmVideoMessage) messageContent;
                    // Video passes thumbnail and local file paths plus the duration cast to int.
                    ChatRepository.getInstance().sendChatMessage(5, null, videoMessage.getThumbUri().getEncodedPath(), videoMessage.getLocalUri().getEncodedPath(), senderId, targetId, (int) videoMessage.getVideoDuration(), censorKey, consultId, message);
                }
                // Returns false after mirroring.
                return false;
            }
        });
    }

    /**
     * Uploads the voice file as AMR and then records the message as type 2: on success the
     * resolved URL goes in the slot other sends use for censorKey, on failure that slot holds
     * "上传失败" and the fourth argument is "".
     */
    private void uploadVoiceMessage(final VoiceMessage voiceMessage, final String senderId, final String targetId, final Message message) {
        new RxAsyncHandler<String>() {

            @Override
            public String doSomethingBackground() {
                return doUpload();
            }

            @Override
            public void onNext(String o) {
                onUploaded(o);
            }

            public String doUpload() {
                // Converts the SDK's voice URI into a file path the upload task can read.
                String path = BitmapUtil.getFilePathFromUri(SmApplication.getBaseContext(), voiceMessage.getUri());
                FileUpdateTask task = new FileUpdateTask(FileUpdateTask.AMR, path, new FileUpdateTask.OnUpdateCompleteListener() {
                    @Override
                    public void onSuccess(String url) {
                        String voiceUrl = HttpStringUtil.getImageRealUrl(url);
                        ChatRepository.getInstance().sendChatMessage(2, "", null, null, senderId, targetId, voiceMessage.getDuration(), voiceUrl, StringUtil.integerValueOf(targetId, 0), message);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        ChatRepository.getInstance().sendChatMessage(2, "", null, "", senderId, targetId, voiceMessage.getDuration(), "上传失败", StringUtil.integerValueOf(targetId, 0), message);
                    }
                });
                // run() executes the upload directly on the handler's background thread, so it
                // finishes before doUpload returns null.
                Thread t = new Thread(task);
                t.run();
                return null;
            }

            public void onUploaded(String o) {

            }
        }.execute();

    }

    /**
     * Without an extra, one is derived from the media URL: ".../media//a_hd.jpg" becomes
     * ".../media/a.jpg", replacing every "_hd." and "media//" found. The extra and the original
     * URL are sent as type 1.
     */
    private void sendImageMessage(ImageMessage imageMessage, String senderId, String targetId, Message message) {
        String picUrl = imageMessage.getMediaUrl().toString();
        String extra = imageMessage.getExtra();
        if (TextUtils.isEmpty(extra)) {
            extra = picUrl.replace("_hd.", ".");
            extra = extra.replace("media//", "media/");
        }
        int consultId = StringUtil.integerValueOf(targetId, 0);
        String censorKey = null;
        ChatRepository.getInstance().sendChatMessage(1, "", extra, picUrl, senderId, targetId, 0, censorKey, consultId, message);
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void addReceiveListener(RongIMClient.OnReceiveMessageListener listener) {
        if (listener == null) return;
        if (!receiveListeners.contains(listener)) {
            receiveListeners.add(listener);
        }
    }

    /**
     * Null or unknown listeners are ignored.
     */
    public void removeReceiveListener(RongIMClient.OnReceiveMessageListener listener) {
        if (listener == null) return;
        if (receiveListeners.contains(listener)) {
            receiveListeners.remove(listener);
        }
    }

    /**
     * Runs for every received message: reclassifies chat room notices, reroutes customer-service
     * messages, prompts and broadcasts for other non-chatroom messages, then asks every registered
     * listener.
     */
    private void initReceiveMessageListener() {
        /**
         * 设置接收消息的监听器（所有接收到的消息，包括没有被过滤掉的消息，和被过滤掉的消息都会走该监听器）。
         */
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                Logger.d("收到消息：" + message.getConversationType());
                boolean handled = false;
                // Marking these as CHATROOM keeps them out of the prompt and broadcast branch
                // below.
                if (message.getContent() instanceof SmChatRoomTipMessage || message.getContent() instanceof SmChatRoomSilentMessage) {
                    //聊天室提示消息手动设为聊天室会话类型
                    message.setConversationType(Conversation.ConversationType.CHATROOM);
                }
                // A customer-service sender outside a CUSTOMER_SERVICE conversation has its unread
                // state cleared and its conversation removed, and the message is reinserted into a
                // CUSTOMER_SERVICE conversation with a fixed display name.
                if (!TextUtils.isEmpty(message.getSenderUserId()) && message.getSenderUserId().equals("YOUR_CUSTOMER_SERVICE_ID") && Conversation.ConversationType.CUSTOMER_SERVICE != message.getConversationType()) {
                    RongIMClient.getInstance().clearMessagesUnreadStatus(message.getConversationType(), message.getTargetId(), null);
                    RongIMClient.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), null);
                    message.setConversationType(Conversation.ConversationType.CUSTOMER_SERVICE);
                    UserInfo userInfo = new UserInfo(message.getSenderUserId(), "星语客服", Uri.EMPTY);
                    //手动设置客服消息的用户信息
                    message.getContent().setUserInfo(userInfo);
                    //客服消息存入客服会话
                    RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE, message.getTargetId(), message.getSenderUserId(), new Message.ReceivedStatus(8), message.getContent(), new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Logger.d("融云：后台发送客服消息，保存为ConversationType.CUSTOMER_SERVICE成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Logger.d("融云：后台发送客服消息，保存为ConversationType.CUSTOMER_SERVICE失败");
                        }
                    });
                    // The prompt is skipped while the chat screen is in front, and is posted to
                    // the UI thread because dialogs must be shown there.
                    final Activity activity = ActivityManagerUtil.getScreenManager().currentActivity();
                    if (activity != null && !(activity instanceof RongIMConversationActivity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses any earlier prompt so only the newest remains.
                                if (dialog != null) dialog.dismiss();
                                dialog = SmDialogFragment.obtain(activity).setTitle("客服消息").setMessage("您收到一条客服推送消息.").setNegativeButton("朕不想看", null).setPositiveButton("查看", new SmDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(SmDialogFragment dialog, int which) {
                                        dialog.dismiss();
                                        // Opens the message list with openpage 2 in the current
                                        // task.
                                        openConversationList(activity, 2, false);
                                    }
                                }).show();
                            }
                        });
                    }
                } else if (TextUtils.equals(message.getSenderUserId(), "YOUR_CUSTOMER_SERVICE_ID")) {
                    //客服的私聊消息
                    if (message.getContent().getUserInfo() == null) {
                        // A fixed display name is added only when the message carries no user info
                        // of its own.
                        UserInfo userInfo = new UserInfo(message.getSenderUserId(), "星语客服", Uri.EMPTY);
                        message.getContent().setUserInfo(userInfo);
                    }
                } else if (message.getConversationType() != Conversation.ConversationType.CHATROOM) {
                    // Ordinary private messages prompt unless the chat screen is in front or the
                    // activity is finishing, then always broadcast the unread change; rewards also
                    // broadcast a user value change.
                    final Activity activity = ActivityManagerUtil.getScreenManager().currentActivity();
                    if (activity != null && !(activity instanceof RongIMConversationActivity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    if (dialog != null) dialog.dismiss();
                                    dialog = SmDialogFragment.obtain(activity).setTitle("消息").setMessage("您收到一条消息.").setNegativeButton("朕不想看", null).setPositiveButton("查看", new SmDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(SmDialogFragment dialog, int which) {
                                            dialog.dismiss();
                                            openConversationList(activity, 2, false);
                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                    BaseConfig.sendUnreadMessageBroadcast(SmApplication.getBaseContext());
                    if (message.getContent() instanceof SmRewardMessage) {
                        BaseConfig.sendUserValueChangeBroadcast(SmApplication.getBaseContext());
                    }
                }
                // The listener call sits left of || so every listener runs even after one returns
                // true; the results are ORed into handled.
                for (RongIMClient.OnReceiveMessageListener listener :
                        receiveListeners) {
                    handled = listener.onReceived(message, left) || handled;
                }

                return handled;
            }
        });
    }

    public void openConversationList(Context context, int openpage, boolean newStack) {
        Uri.Builder buildUpon = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist").appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false").appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false").appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true").appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "true");
        Conversation.ConversationType[] publicServiceConversationTypes = new Conversation.ConversationType[]{Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE};
        for (Conversation.ConversationType publicServiceConversationType : publicServiceConversationTypes) {
            buildUpon.appendQueryParameter(publicServiceConversationType.getName(), "true");
        }
        Uri uri = buildUpon.appendQueryParameter("openpage", openpage + "").build();
        Intent intent = ActivityRouter.getIntent(context, ActivityRouterConfig.ACTIVITY_ME_MY_GLOBAL_MESSAGE);
        intent.setData(uri);
        if (newStack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * When RongContext is not ready, it starts init and shows a "try again later" dialog instead
     * of opening the chat; the user must repeat the action.
     */
    public void startPrivateConversation(Context context, String consultId, String botTitle) {
        if (RongContext.getInstance() == null) {
            getInstance().init(context);
            new SmDefaultDialog.Builder(context).setMessage("正在初始化,请稍后重试...").showPositiveButton(false).setNegativeButton("知道了", null).show();
            return;
        }
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, consultId, botTitle);
    }

    /**
     * Opens RongIMConversationActivity for a private chat using a URI whose authority is the
     * process name and whose query carries targetId, title, isAssess and mid.
     */
    public void startConversation(Context context, String targetId, String mid, String title, String appraiseTYpe) {
        if (RongContext.getInstance() == null) {
            getInstance().init(context);
            new SmDefaultDialog.Builder(context).setMessage("正在初始化,请稍后重试...").showPositiveButton(false).setNegativeButton("知道了", null).show();
            return;
        }
        // An empty or literal "null" appraise type falls back to "1".
        if (TextUtils.isEmpty(appraiseTYpe) || appraiseTYpe.equals("null")) {
            appraiseTYpe = "1";
        }
        // A null context or empty target id throws IllegalArgumentException.
        if (context == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException();
        } else {
            Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).appendQueryParameter("isAssess", appraiseTYpe).appendQueryParameter("mid", mid).build();
            Intent intent = new Intent(context, RongIMConversationActivity.class);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * @function: 跳转当前登录用户信息的客服聊天，
     * @function: 如果没有登录用户信息，则跳转默认信息
     */
    @Deprecated
    public void startCustomerService(Context context) {
        if (RongContext.getInstance() == null) {
            getInstance().init(context);
            new SmDefaultDialog.Builder(context).setMessage("正在初始化,请稍后重试...").showPositiveButton(false).setNegativeButton("知道了", null).show();
            return;
        }
        // Without a logged-in user, only a default nickname is sent; otherwise gender, names,
        // login, phone and avatar URL come from the user.
        CSCustomServiceInfo.Builder infoBuilder = new CSCustomServiceInfo.Builder();
        CSCustomServiceInfo info;
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        if (user == null) {
            info = infoBuilder.nickName("星语小服").build();
        } else {
            info = infoBuilder.gender(user.getSex() + "").nickName(user.getUserName()).loginName(user.getLoginName()).mobileNo(user.getTelephone()).name(user.getUserName()).portraitUrl(HttpStringUtil.getImageRealUrl(user.getUserHeadUrl())).build();
        }

        // Any SDK exception is shown as a toast instead of propagating.
        try {
            RongIM.getInstance().startCustomerServiceChat(context, "YOUR_CUSTOMER_SERVICE_ID", "小星", info);
        } catch (Exception e) {
            Toast.makeText(context, "打开客服错误，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @function: 发送预约成功消息，type 为 0 时不发送
     */
    public void sendAppointmentMessage(String consultId, String titleConsult, String titleCustomer, int type) {
        // Builds one SmTipsMessage carrying two texts, one per side of the booking.
        if (type == 0) return;
        String consultMsg;
        String customerMsg;
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        // Appraise type 1 on the logged-in user swaps which title is phrased as "booked you" and
        // which as "booked master"; any other type or no user takes the else branch.
        if (user != null && user.getAppraiseType() == 1) {
            consultMsg = titleConsult + " 预约了您，现在可以开始聊天了" + "\n注意：星语不允许用户和大师之间互留联系方式哦";
            customerMsg = "已为您预约到 " + titleCustomer + " 大师，现在可以开始聊天了。" + "\n注意：星语不允许用户和大师之间互留联系方式哦";
        } else {
            consultMsg = "已为您预约到 " + titleConsult + " 大师，现在可以开始聊天了。" + "\n注意：星语不允许用户和大师之间互留联系方式哦";
            customerMsg = titleCustomer + " 预约了您，现在可以开始聊天了" + "\n注意：星语不允许用户和大师之间互留联系方式哦";
        }
        Message message = Message.obtain(consultId, Conversation.ConversationType.PRIVATE, new SmTipsMessage(consultMsg, customerMsg));
        RongIM.getInstance().sendMessage(message, "预约消息", null, new ChatRoomMessageCallback());
    }

    /**
     * @function: 发送评价后的提示，客户和大师各一条
     */
    public void sendAppraisedMessage(String secretId, String contentToMe, String contentToOther, String secrect) {
        // %1s inserts secrect as a string, e.g. "A12" gives "...，A12 订单结束。...", and the
        // consultant's text is prefixed with contentToOther.
        String messageToCustomer = String.format(Locale.CHINESE, "您已经评价大师，%1s 订单结束。感谢您使用星语亲测服务", secrect);
        String messageToConsultant = contentToOther + String.format(Locale.CHINESE, " 已经评价大师，%1s 订单结束。大师辛苦了", secrect);
        Message message = Message.obtain(secretId, Conversation.ConversationType.PRIVATE, new SmTipsMessage(messageToCustomer, messageToConsultant));
        RongIM.getInstance().sendMessage(message, "预约消息", null, new ChatRoomMessageCallback());
    }

    /**
     * Sends a fixed text to the customer and a text naming consultName to the consultant, both in
     * one tips message.
     */
    public void sendUpgradeMessage(String mId, String content, String consultName) {
        String tips2Customer = "您已将[试算服务]升级为[亲测服务]。祝您有个愉快的测算";
        String tips2Consulter = consultName + " 已经将[试算服务]升级为[亲测服务]。老师请在[我]-[订单]中查看新订单。本试测已结束";
        Message message = Message.obtain(mId, Conversation.ConversationType.PRIVATE, new SmTipsMessage(tips2Customer, tips2Consulter));
        RongIM.getInstance().sendMessage(message, "亲测服务升级", null, new ChatRoomMessageCallback());
    }

    /**
     * @function: 这个方法目前就是未读消息的监听
     */
    public static void getUnreadMessageCount(@Nullable final UnreadCountListener listener) {
        // Reads the SDK's total unread count and passes it on, refreshing user data only when the
        // last check is over two seconds old. Example: last check at 10000 ms, call at 11500 ms
        // answers at once; at 12500 ms it refreshes first. Errors report a count of 0.
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                handleCount(integer);
            }

            public void handleCount(Integer o) {
                if (System.currentTimeMillis() - lastUnreadCheckTime > 2000) {
                    notifyUnreadCount(o, listener);
                } else {
                    if (listener != null)
                        listener.onUnReadMessage(o, UserDataManager.getInstance().getUserSystem());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (System.currentTimeMillis() - lastUnreadCheckTime > 2000) {
                    notifyUnreadCount(0, listener);
                } else {
                    if (listener != null)
                        listener.onUnReadMessage(0, UserDataManager.getInstance().getUserSystem());
                }
            }
        });
    }

    /**
     * With a logged-in user, the listener is called only once checkUserRemainedData reports back,
     * and lastUnreadCheckTime is set only then, so a check that never completes leaves the next
     * call refreshing again.
     */
    private static void notifyUnreadCount(final int count, final UnreadCountListener listener) {
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        if (userSystem != null) {
            UserDataManager.getInstance().checkUserRemainedData(null, new UserDataManager.OnCheckUserDataCountResult() {
                @Override
                public void onRemained(UserSystem user) {
                    lastUnreadCheckTime = System.currentTimeMillis();
                    if (listener != null)
                        listener.onUnReadMessage(count, user);
                }
            });
        } else {
            if (listener != null)
                listener.onUnReadMessage(count, userSystem);
        }
    }

    /**
     * Receives the unread count and the user, which is null when nobody is logged in.
     */
    public interface UnreadCountListener {
        public void onUnReadMessage(int count, UserSystem user);
    }
}
