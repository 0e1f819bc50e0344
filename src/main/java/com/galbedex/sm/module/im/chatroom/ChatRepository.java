/*
 * Connects a live-room chat screen to the backend and to the RongIMClient local message store.
 * Most methods put ids and a kind code into a parameter map or form body, send it through
 * SmHttpClient or a RetrofitManager-built LiveRoomService, and pass the parsed result to a
 * callback supplied by the caller. History loading does the most work. Server records (SmChatMsg)
 * are turned into Message objects by convertToMessages, which also decodes inline base64 images
 * and voice into files in the external cache. loadMessages also clears the private conversation
 * locally and reinserts the converted messages. The shared instance keeps no per-call state, so
 * its methods can be called in any order.
 */
package com.galbedex.sm.module.im.chatroom;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.OkHttpListUICallBack;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.MD5Util;
import com.galbedex.base.util.record.AudioRecordDataManager;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.net.loader.BitmapUtil;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmChatRoomRelieveJson;
import com.galbedex.sm.db.entity.SmLiveReward;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.im.bean.SmChatMsg;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomTipMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmRewardMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmTipsMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmVideoMessage;

import io.reactivex.functions.Function;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

/**
 * Its only field is the lazily created singleton, so every request gets all of its inputs from its
 * arguments.
 */
public class ChatRepository implements LiveRoomCallbacks {
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ChatRepository() {

    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a second thread that also passed the outer test from building another
     * instance.
     */
    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Set once by getInstance and reused after that.
     */
    private static ChatRepository instance;

    /**
     * 聊天记录上传
     *
     * @param kind     :0,文字 1,图片 2,语音 3,打赏 4,小提示
     * @param content  0情况下有内容
     * @param simg     1情况下有缩略图
     * @param imgurl   1情况下有图片地址
     * @param fid      用户id
     * @param tid      主辅回答者id
     * @param vl       2情况下语音长度
     * @param vd       2情况下语音数据
     * @param lid      房间id
     * @param message  上传后写入返回内容的消息
     */
    @Override
    public void sendChatMessage(
            int kind,
            String content,
            String simg,
            String imgurl,
            String fid,
            String tid,
            int vl,
            String vd,
            int lid,
            Message message
    ) {
        // The form always carries kind, fid and tid, and carries lid when it is non-zero; the
        // other fields depend on kind, as the branches below show.
        String url = NetConfig.GET_URL_NEW + "masterques/sendmsg";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("kind", String.valueOf(kind));

        // Kinds 0 and 3 send content; 1 and 5 send imgurl plus simg when it is non-empty; 2 sends
        // vl and vd; 6 sends content, simg and vl, plus imgurl and vd when non-empty. Any other
        // kind adds no payload field.
        if (kind == 0 || kind == 3) {
            builder.add("content", content);
        } else if (kind == 1 || kind == 5) {
            if (!TextUtils.isEmpty(simg)) {
                builder.add("simg", simg);
            }
            builder.add("imgurl", imgurl);
            // Kind 5 adds vl to the image fields; convertToMessages later reads a kind-5 record's
            // voicelength as the video duration.
            if (kind == 5) {
                builder.add("vl",String.valueOf(vl) );
            }
        } else if (kind == 2) {
            builder.add("vl", String.valueOf(vl));
            builder.add("vd", vd);
        } else if (kind == 6) {
            builder.add("content", content);
            builder.add("simg", simg);
            if (!TextUtils.isEmpty(imgurl)) {
                builder.add("imgurl", imgurl);
            }
            builder.add("vl", String.valueOf(vl));
            if (!TextUtils.isEmpty(vd)) {
                builder.add("vd", vd);
            }
        }
        // String.valueOf on a String argument turns a null fid or tid into the text "null" instead
        // of throwing.
        builder.add("fid", String.valueOf(fid));
        builder.add("tid", String.valueOf(tid));
        // A lid of 0 leaves the field out of the form.
        if (lid != 0) {
            builder.add("lid", String.valueOf(lid));
        }
        // The outcome is written into the caller's Message object rather than returned. A failure
        // runs the base _onFailure and is then logged.
        SmHttpClient.executePost(url, builder.build(), new OkHttpUICallBack<ReturnJson>() {
            @Override
            public void _onResponse(okhttp3.Call call, ReturnJson entity) throws IOException {
                handleResponse(call, entity);
            }

            public void handleResponse(okhttp3.Call call, ReturnJson entity) throws IOException {
                // Content containing both braces is stored as the extra unchanged. An all-digit id
                // such as "123" is wrapped as "{ id:123 }". Any other text, or empty content,
                // leaves the extra as it was.
                if (!TextUtils.isEmpty(entity.getContent())) {
                    if (entity.getContent().contains("{") && entity.getContent().contains("}")) {
                        message.setExtra(entity.getContent());
                    } else if (TextUtils.isDigitsOnly(entity.getContent())) {
                        message.setExtra("{ id:" + entity.getContent() + " }");
                    }
                }
                Logger.d("传聊天记录返回content:" + entity.getContent(), "");
            }


            @Override
            public void _onFailure(okhttp3.Call call, Throwable e) {
                super._onFailure(call, e);
                Logger.d("上传聊天记录失败：" + e.getLocalizedMessage(), "");
            }
        }.unShowDefaultMessage());


    }

    /**
     * Uses the same kind/fid/tid/lid fields as sendChatMessage, but always sends content and
     * objname and goes through the Retrofit sendMsg call; lid is again left out when it is 0.
     */
    @Override
    public void reportRoomEvent(
            long fid,
            long tid,
            int lid,
            int kind,
            String content,
            String objName,
            ResultUICallback<ReturnJson> callback
    ) {

        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("kind", "" + kind);
        paramsmap.put("content", content);
        paramsmap.put("objname", objName);
        paramsmap.put("fid", String.valueOf(fid));
        paramsmap.put("tid", String.valueOf(tid));
        if (lid != 0) {
            paramsmap.put("lid", String.valueOf(lid));
        }

        // A null callback gets a plain ResultUICallback, so the request still runs. Otherwise a
        // wrapper bound to the caller's life object runs the base handling first and then forwards
        // onNext, onError and onComplete to the caller.
        final ResultUICallback<ReturnJson> cache = callback == null
                ? new ResultUICallback<ReturnJson>()
                : new ResultUICallback<ReturnJson>(callback.getBindLifeObject()) {
            @Override
            public void onNext(ReturnJson json) {
                super.onNext(json);
                callback.onNext(json);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                callback.onComplete();
            }
        }.unShowDefaultMessage();

        // The transformer gets null as its first argument and parses the reply as ReturnJson
        // before it reaches the subscriber built above.
        RetrofitManager.createApi(LiveRoomService.class)
                .sendMsg(paramsmap)
                .compose(RetrofitManager.rxTransformer(null, new TypeToken<ReturnJson>() {
                }.getType()))
                .subscribe(cache);
    }


    /**
     * 加载聊天记录
     *
     * @param targetId 聊天id
     */
    @Override
    public void loadMessages(
            final String fistMsgId,
            final long len,
            final String targetId,
            final IHistoryDataResultCallback<List<Message>> callback
    ) {

        // The query string is built by hand. mid is added only when fistMsgId is non-empty; then
        // fid carries len and tid carries targetId. For example, fistMsgId "88", len 5 and
        // targetId "7" give chathistroy?mid=88&fid=5&tid=7, and an empty fistMsgId gives
        // chathistroy?&fid=5&tid=7.
        String url = NetConfig.GET_URL_NEW + "masterques/chathistroy?";

        if (!TextUtils.isEmpty(fistMsgId)) {
            url += "mid=" + fistMsgId;
        }

        url += "&fid=" + len + "&tid=" + targetId;

        SmHttpClient.executeGET(url, new OkHttpListUICallBack<SmChatMsg>(
                new TypeToken<List<SmChatMsg>>() {
                }.getType()
        ) {
            @Override
            public void _onResponse(okhttp3.Call call, List<SmChatMsg> entity) throws IOException {
                // A successful list goes to replaceLocalMessages, which starts the local
                // clear-and-reinsert and hands the converted list to the callback.
                replaceLocalMessages(targetId, entity, callback);
            }

            @Override
            public void _onFailure(okhttp3.Call call, Throwable e) {
                super._onFailure(call, e);
                // The callback's onError takes no argument, so the cause is only seen by the base
                // _onFailure.
                callback.onError();
            }
        });
    }

    /**
     * Fetches history through the Retrofit getChatHistory call. Unlike loadMessages, it leaves the
     * local RongIMClient store untouched and only converts and delivers the list.
     */
    @Override
    public void loadChatHistory(
            final String fistMsgId,
            long uid,
            final String targetId,
            final int lid,
            final IHistoryDataResultCallback<List<Message>> callback
    ) {

        // A ReturnJsonCodeException is reported as onResult(null); any other error goes to
        // callback.onError. The caller therefore sees a server code error as a null list.
        ResultUICallback<List<Message>> defaultCache = new ResultUICallback<List<Message>>() {
            @Override
            public void onNext(List<Message> entity) {
                super.onNext(entity);
                callback.onResult(entity);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof ReturnJsonCodeException) {
                    callback.onResult(null);
                } else {
                    callback.onError();
                }
            }
        };
        // cache is an alias of defaultCache; both the lifecycle binding and the subscription below
        // use it.
        final ResultUICallback<List<Message>> cache = defaultCache;
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();

        // mid carries fistMsgId, fid the user id, tid the target id, and lid is sent under the
        // name msgid.
        paramsMap.put("mid", fistMsgId);
        paramsMap.put("fid", String.valueOf(uid));
        paramsMap.put("tid", String.valueOf(targetId));
        paramsMap.put("msgid", String.valueOf(lid));

        // The reply is parsed as a list of SmChatMsg, converted on a new thread because
        // convertToMessages may write decoded files, then moved back to the Android main thread
        // before cache hands it to the callback.
        RetrofitManager.createApi(LiveRoomService.class)
                .getChatHistory(paramsMap)
                .compose(RetrofitManager.rxTransformer(
                        cache.getBindLifeObject(),
                        new TypeToken<List<SmChatMsg>>() {
                        }.getType()
                ))
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .map(new Function<List<SmChatMsg>, List<Message>>() {
                    @Override
                    public List<Message> apply(List<SmChatMsg> chatMsgs) throws Exception {
                        return convertToMessages(chatMsgs);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(cache);
    }

    /**
     * Converts the server list, clears the local PRIVATE conversation with targetId, reinserts
     * each converted message, and gives the converted list to the callback.
     */
    private void replaceLocalMessages(
            final String targetId,
            final List<SmChatMsg> entity,
            final IHistoryDataResultCallback<List<Message>> callback
    ) {
        // onNext receives an Object and casts it back to the List<Message> returned by
        // replaceInBackground.
        RxAsyncHandler handler = new RxAsyncHandler() {

            @Override
            public Object doSomethingBackground() {
                return replaceInBackground();
            }

            @Override
            public void onNext(Object o) {
                List<Message> messages = (List<Message>) o;
                deliver(messages);
            }

            List<Message> replaceInBackground() {

                final List<Message> mlist = convertToMessages(entity);

                // clearMessages reports through a callback, and the list is returned right after
                // the request is issued. The caller may therefore get the messages before
                // reinsertion finishes, and reinsertion happens only when clearing reports true.
                RongIMClient.getInstance().clearMessages(
                        Conversation.ConversationType.PRIVATE, targetId,
                        new RongIMClient.ResultCallback<Boolean>() {

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                handleCleared(aBoolean);
                            }

                            void handleCleared(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Goes from the last converted message to the first, so local
                                    // inserts run in reverse of server order.
                                    for (int i = mlist.size() - 1; i >= 0; i--) {
                                        final Message r = mlist.get(i);

                                        // A message counts as outgoing when its sender id matches
                                        // the logged-in user's id as text; for example, user 42
                                        // matches sender "42". Outgoing inserts keep the sent
                                        // status, and incoming inserts keep the received status.
                                        if (r.getSenderUserId().equals(String.valueOf(UserDataManager.getInstance().getUserSystem().getUserId()))) {
                                            RongIMClient.getInstance().insertOutgoingMessage(
                                                    r.getConversationType(),
                                                    r.getTargetId(),
                                                    r.getSentStatus(),
                                                    r.getContent(),
                                                    r.getSentTime(),
                                                    null
                                            );
                                        } else {
                                            // The sender id is passed both as the conversation
                                            // target and as the sender.
                                            RongIMClient.getInstance().insertIncomingMessage(
                                                    r.getConversationType(),
                                                    r.getSenderUserId(),
                                                    r.getSenderUserId(),
                                                    r.getReceivedStatus(),
                                                    r.getContent(),
                                                    r.getSentTime(),
                                                    null
                                            );
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {

                            }
                        }
                );
                // Returned without waiting for the clear-and-insert work above to finish.
                return mlist;
            }

            void deliver(List<Message> messages) {
                callback.onResult(messages);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Runs the base handling, then reports a bare onError to the caller with no cause.
                callback.onError();
            }
        };

        handler.execute();
    }

    @NonNull
    private List<Message> convertToMessages(List<SmChatMsg> entity) {
        // Scratch variable shared by the image and voice branches; each branch assigns it before
        // use.
        String url;
        final List<Message> list = new ArrayList<Message>();
        for (SmChatMsg r : entity) {
            // An empty head URL gives an empty URI rather than null.
            String userName = r.getUsername();

            String imgUrl = r.getHeadurl();

            UserInfo userInfo;
            if (TextUtils.isEmpty(imgUrl)) {
                userInfo = new UserInfo(String.valueOf(r.getUid()), userName, Uri.parse(""));
            } else {
                userInfo = new UserInfo(String.valueOf(r.getUid()), userName, Uri.parse(imgUrl));
            }
            Message imsg = null;
            MessageContent content = null;
            if (r.getKind() == 0) {
                if (TextUtils.isEmpty(r.getContent())) {
                    continue;
                }
                // Text containing the #message# separator becomes a reward message: "a#message#b"
                // gives "a" and "b". The -1 limit keeps trailing empty pieces, so str[1] exists
                // even for "a#message#".
                if (r.getContent().contains("#message#")) {
                    String str[] = r.getContent().split("#message#", -1);
                    content = new SmRewardMessage(str[0], str[1]);
                } else {
                    content = TextMessage.obtain(r.getContent());
                }
            } else if (r.getKind() == 1) {
                // Kept when either the full image (img) or the thumbnail data (simg) is present.
                if (TextUtils.isEmpty(r.getSimg()) && TextUtils.isEmpty(r.getImg())) {
                    continue;
                }
                content = ImageMessage.obtain();

                // When img is present, the remote URI is its resolved path. An simg longer than
                // 200 characters is treated as base64 and written to a cache file. A shorter
                // non-empty simg is resolved as the thumbnail URL. An empty simg makes img the
                // thumbnail too.
                if (!TextUtils.isEmpty(r.getImg())) {
                    ((ImageMessage) content).setRemoteUri(Uri.parse(
                            HttpStringUtil.getImageRealUrl(r.getImg())));

                    // 将base64数据转成图片文件
                    if (!TextUtils.isEmpty(r.getSimg()) && r.getSimg().length() > 200) {
                        // The file name is the hash of "voice" followed by the creation time,
                        // stored under /image/ with a .png extension.
                        String path = SmApplication.getBaseContext().getExternalCacheDir() +
                                "/image/" + MD5Util.hashKeyForDisk("voice" + r.getCreatetime().toString()) + ".png";

                        try {
                            BitmapUtil.base64toFile(path, r.getSimg());
                            // After the file is written, the thumbnail URL is set to the resolved
                            // img path; a failed write leaves an empty thumbnail URI.
                            url = HttpStringUtil.getImageRealUrl(r.getImg());
                        } catch (IOException e) {
                            e.printStackTrace();
                            url = "";
                        }

                    } else {
                        if (TextUtils.isEmpty(r.getSimg())) {
                            url = HttpStringUtil.getImageRealUrl(r.getImg());
                        } else {
                            url = HttpStringUtil.getImageRealUrl(r.getSimg());
                        }
                    }

                    ((ImageMessage) content).setThumUri(Uri.parse(url));
                } else if (!TextUtils.isEmpty(r.getSimg())) {
                    // Without img, simg supplies both URIs. Base64 data longer than 200 characters
                    // is written to the cache and referenced as a file URI; anything shorter is
                    // resolved as a URL.
                    if (!TextUtils.isEmpty(r.getSimg()) && r.getSimg().length() > 200) {
                        String path = SmApplication.getBaseContext().getExternalCacheDir() +
                                "/image/" + MD5Util.hashKeyForDisk("voice" + r.getCreatetime().toString()) + ".png";

                        try {
                            BitmapUtil.base64toFile(path, r.getSimg());
                            url = Uri.fromFile(new File(path)).toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                            url = "";
                        }

                    } else {
                        url = HttpStringUtil.getImageRealUrl(r.getSimg());
                    }
                    ((ImageMessage) content).setThumUri(Uri.parse(url));
                    ((ImageMessage) content).setRemoteUri(Uri.parse(url));

                }

            } else if (r.getKind() == 2) {
                if (TextUtils.isEmpty(r.getVoicedata())) {
                    continue;
                } else {

                    Uri uri = null;

                    // Voice data longer than 200 characters is decoded from base64 into a .voice
                    // file under /voice/ in the external cache. Shorter values are resolved as a
                    // URL and passed to AudioRecordDataManager, whose result becomes the local
                    // path.
                    if (r.getVoicedata().length() > 200) {
                        url = SmApplication.getBaseContext().getExternalCacheDir() + "/voice/" + MD5Util.hashKeyForDisk("voice" + (r.getCreatetime()).toString()) + ".voice";

                        try {
                            BitmapUtil.base64toFile(url, r.getVoicedata());
                        } catch (IOException e) {
                            e.printStackTrace();
                            url = "";
                        }

                    } else {
                        url = AudioRecordDataManager.getInstance().getAudioRecord(HttpStringUtil.getImageRealUrl(r.getVoicedata()));
                    }
                    // An empty path, from a failed decode or from getAudioRecord, drops the
                    // record.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    uri = Uri.parse(url);

                    content = VoiceMessage.obtain(uri, r.getVoicelength());
                }
            } else if (r.getKind() == 3) {
                if (TextUtils.isEmpty(r.getContent())) {
                    continue;
                }
                // Unlike kind 0, split has no limit here, so trailing empty pieces are dropped;
                // the length check supplies "" when there is no second part, so "gift" gives
                // ("gift", "").
                String str[] = r.getContent().split("#message#");
                content = new SmRewardMessage(str[0], str.length > 1 ? str[1] : "");
            } else if (r.getKind().intValue() == 4) {//小提示
                if (TextUtils.isEmpty(r.getContent())) {
                    continue;
                } else {
                    // Same split as kind 3, but the parts build a tips message.
                    String str[] = r.getContent().split("#message#");
                    content = new SmTipsMessage(str[0], str.length > 1 ? str[1] : "");
                }
            } else if (r.getKind() == 5) {
                String img = r.getImg();
                if (TextUtils.isEmpty(img)) {
                    continue;
                }
                String simg = r.getSimg();
                if (TextUtils.isEmpty(simg)) {
                    simg = "http://";
                }
                Integer imgLength = r.getVoicelength();
                if (imgLength == null) {
                    imgLength = 0;
                }
                content = SmVideoMessage.obtain(null, Uri.parse(img), Uri.parse(simg));
                ((SmVideoMessage) content).setVideoDuration(imgLength);
            } else if (r.getKind() == 6) {
                // Skipped when both objname and content are empty, or when objname is
                // "app:chatroomtip", the same name this method gives the messages built in this
                // branch.
                if (TextUtils.isEmpty(r.getObjname()) && TextUtils.isEmpty(r.getContent())) {
                    continue;
                } else if (TextUtils.equals(r.getObjname(), "app:chatroomtip")) {
                    continue;
                }
                content = SmChatRoomTipMessage.obtain(r.getContent());
            }

            // Only records that produced content become messages; the Message target is the
            // record's muid.
            if (content != null) {
                content.setUserInfo(userInfo);
                imsg = Message.obtain(String.valueOf(r.getMuid()), Conversation.ConversationType.PRIVATE, content);
            }

            if (imsg != null) {
                // Object names are set only for the custom content types; text, image and voice
                // messages keep whatever Message.obtain set.
                if (content instanceof SmRewardMessage) {
                    imsg.setObjectName("reward");
                } else if (content instanceof SmTipsMessage) {
                    imsg.setObjectName("tips");
                } else if (content instanceof SmVideoMessage) {
                    imsg.setObjectName("SmVideoMsg");
                } else if (content instanceof SmChatRoomTipMessage) {
                    imsg.setObjectName("app:chatroomtip");
                }
                // createtimestr is used as both the sent and received time when it is all digits
                // and non-zero; for example, "12345" gives 12345. Otherwise the milliseconds of
                // createtime are used.
                long timestr = 0;
                if (!TextUtils.isEmpty(r.getCreatetimestr())) {
                    if (TextUtils.isDigitsOnly(r.getCreatetimestr())) {
                        timestr = Long.valueOf(r.getCreatetimestr());
                    }
                }
                if (timestr != 0) {
                    imsg.setSentTime(timestr);
                    imsg.setReceivedTime(timestr);
                } else {
                    imsg.setSentTime(r.getCreatetime().getTime());
                    imsg.setReceivedTime(r.getCreatetime().getTime());
                }

                // Sender and target are set from uid and muid, and the direction is SEND only when
                // the sender matches the logged-in user's id.
                imsg.setSenderUserId(String.valueOf(r.getUid()));
                imsg.setTargetId(String.valueOf(r.getMuid()));

                long userId = UserDataManager.getInstance().getUserSystem().getUserId();
                if (imsg.getSenderUserId().equals(String.valueOf(userId))) {
                    imsg.setMessageDirection(Message.MessageDirection.SEND);
                } else {
                    imsg.setMessageDirection(Message.MessageDirection.RECEIVE);
                }

                // Every history message is marked as a read-receipt message that was already
                // answered, with sent status READ.
                ReadReceiptInfo readReceiptInfo = new ReadReceiptInfo();
                readReceiptInfo.setIsReadReceiptMessage(true);
                readReceiptInfo.setHasRespond(true);
                imsg.setReadReceiptInfo(readReceiptInfo);

                imsg.setMessageId(r.getId());
                imsg.setSentStatus(Message.SentStatus.READ);

                // The received status is built from a flag value: 2 for voice, 4 for image, 1 for
                // all other content.
                if (content instanceof VoiceMessage) {
                    imsg.setReceivedStatus(new Message.ReceivedStatus(2));
                } else if (content instanceof ImageMessage) {
                    imsg.setReceivedStatus(new Message.ReceivedStatus(4));
                } else {
                    imsg.setReceivedStatus(new Message.ReceivedStatus(1));
                }

                // The whole server record is kept as JSON in the extra, so fields that Message
                // does not carry stay readable from the message.
                imsg.setExtra(GsonSingleton.getInstance().toJson(r));
                list.add(imsg);
            }

        }
        return list;
    }

    /**
     * Sends uid, lid and kind through updateNum. callback must be non-null, because its life
     * object is read before the request is built.
     */
    @Override
    public void getUserState(int lid, long fid, int kind, ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("uid", String.valueOf(fid));
        paramsmap.put("lid", String.valueOf(lid));
        paramsmap.put("kind", String.valueOf(kind));
        RetrofitManager.createApi(LiveRoomService.class)
                .updateNum(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        ReturnJson.class

                ))
                .subscribe(callback);
    }

    /**
     * Sends uid and lid through the closeLive call and parses the reply as ReturnJson into
     * callback.
     */
    @Override
    public void getRoomStatus(long uid, int lid, ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("uid", String.valueOf(uid));
        paramsmap.put("lid", String.valueOf(lid));
        RetrofitManager.createApi(LiveRoomService.class)
                .closeLive(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        ReturnJson.class
                ))
                .subscribe(callback);
    }

    /**
     * Sends uid and lid through the allowUser call; the callback supplies both the lifecycle
     * binding and the subscriber.
     */
    @Override
    public void getRoomSetting(long uid, int lid, ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("uid", String.valueOf(uid));
        paramsmap.put("lid", String.valueOf(lid));
        RetrofitManager.createApi(LiveRoomService.class)
                .allowUser(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        ReturnJson.class
                ))
                .subscribe(callback);
    }

    /**
     * fuid and lid go out as given, under uid and lid, through the sendFlower call, with no
     * conversion or empty check.
     */
    @Override
    public void requestJoin(String fuid, String lid, ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("uid", fuid);
        paramsmap.put("lid", lid);
        RetrofitManager.createApi(LiveRoomService.class)
                .sendFlower(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        ReturnJson.class
                ))
                .subscribe(callback);
    }

    /**
     * Fields are renamed on the way out: uid is sent as fiudu and tuid as tiudu, while lid and
     * point keep their names, all through submitLiveDs.
     */
    @Override
    public void submitRoomInfo(String uid, String tuid, String lid, String point, ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("fiudu", uid);
        paramsmap.put("tiudu", tuid);
        paramsmap.put("lid", lid);
        paramsmap.put("point", point);
        RetrofitManager.createApi(LiveRoomService.class)
                .submitLiveDs(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        ReturnJson.class

                ))
                .subscribe(callback);
    }

    /**
     * The reply is parsed as a string-to-string map rather than as ReturnJson; lid and uid are
     * turned into text by string concatenation.
     */
    @Override
    public void getRoomUsers(int lid, long uid, ResultUICallback<Map<String, String>> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("lid", "" + lid);
        paramsmap.put("uid", "" + uid);
        RetrofitManager.createApi(LiveRoomService.class)
                .getLiveInfo(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        new TypeToken<Map<String, String>>() {
                        }.getType()
                ))
                .subscribe(callback);
    }

    /**
     * A tuid of -1 leaves the tuid field out, so the roomGag request then carries only lid, uid
     * and kind.
     */
    @Override
    public void getRoomState(int lid, long tuid, long uid, int kind, @org.jetbrains.annotations.NotNull ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("lid", "" + lid);
        paramsmap.put("uid", "" + uid);
        if (tuid != -1) {
            paramsmap.put("tuid", "" + tuid);
        }
        paramsmap.put("kind", "" + kind);
        RetrofitManager.createApi(LiveRoomService.class)
                .roomGag(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        ReturnJson.class
                ))
                .subscribe(callback);
    }

    /**
     * Sends uid and lid through getRewardList; a TypeToken keeps the List<SmLiveReward> element
     * type for parsing.
     */
    public void fetchLiveRewards(long uid, String lid, ResultUICallback<List<SmLiveReward>> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("uid", String.valueOf(uid));
        paramsmap.put("lid", lid);
        RetrofitManager.createApi(LiveRoomService.class)
                .getRewardList(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        new TypeToken<List<SmLiveReward>>() {
                        }.getType()
                ))
                .subscribe(callback);
    }

    /**
     * Sends lid and uid through getGagList and parses the reply as a list of SmChatRoomRelieveJson
     * using a TypeToken.
     */
    @Override
    public void getRelieveList(String lid, long uid, ResultUICallback<List<SmChatRoomRelieveJson>> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("lid", lid);
        paramsmap.put("uid", String.valueOf(uid));
        RetrofitManager.createApi(LiveRoomService.class)
                .getGagList(paramsmap)
                .compose(RetrofitManager.rxTransformer(
                        callback.getBindLifeObject(),
                        new TypeToken<List<SmChatRoomRelieveJson>>() {
                        }.getType()

                ))
                .subscribe(callback);
    }

    /**
     * Unlike the other calls, the request is not subscribed here; it is passed to SmDataProvider
     * together with lid and the callback.
     */
    @Override
    public void getLiveRoom(String lid, ResultUICallback<Smliveroomjson> callback) {
        Map<String, String> paramsmap = SmHttpClient.getInitParamsMap();
        paramsmap.put("lid", lid);

        SmDataProvider.getInstance().getLiveRoomInfo(
                RetrofitManager.createApi(LiveRoomService.class).getRoomInfo(paramsmap),
                lid,
                callback
        );
    }



    /**
     * A null uid or tuid fails at once through subscriber.onError with a ReturnJsonCodeException,
     * and no request is sent; otherwise both ids go through the hasMasterQues call.
     */
    @Override
    public void kickUser(Long uid, Long tuid, SimpleSubscriber<ReturnJson> subscriber) {
        if (uid == null || tuid == null) {
            subscriber.onError(new ReturnJsonCodeException("用户信息错误"));
            return;
        }

        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("tuid", String.valueOf(tuid));

        RetrofitManager.createApi(LiveRoomService.class)
                .hasMasterQues(paramsMap)
                .compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }
}
