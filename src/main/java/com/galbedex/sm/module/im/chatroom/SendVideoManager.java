/*
 * Sends chat video messages one at a time. sendVideo builds the video message and lets a
 * registered send listener replace or drop it. It marks the message as sending on the event bus
 * and hands it to one shared SendQueue, after first asking the user when on a non-WIFI network.
 * SendQueue holds a pending list and the message in flight, both guarded by the list's lock:
 * enqueue starts a send only when nothing is in flight, and each success or error pulls the next
 * message. During a send the thumbnail is uploaded first, then the video, whose remote address
 * goes back to the SDK's uploader.
 */
package com.galbedex.sm.module.im.chatroom;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.task.FileUploadTaskManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.sm.module.im.itemprovider.message.SmVideoMessage;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton, created by the holder class on first getInstance; every caller shares
 * the one executor and one queue built in the constructor.
 */
public class SendVideoManager {
    private static final String TAG = "SendImageManager";

    public static SendVideoManager getInstance() {
        return SendVideoManager.SingletonHolder.instance;
    }

    private ExecutorService executor;
    private SendQueue queue;

    private SendVideoManager() {
        // The executor is created before the queue because SendQueue submits itself to this field
        // the first time a message is enqueued.
        executor = getExecutor();
        queue=new SendQueue();
    }

    public void sendVideo(final Context context,final Conversation.ConversationType type,final String targetId,Uri src,Uri thumb){
        RLog.d("SendVideoManager", "sendVideo:"+src.getPath());
        // src is passed for two of the three arguments; thumb is later read back through
        // getThumbUri for the thumbnail upload.
        final SmVideoMessage videoMessage = SmVideoMessage.obtain(src,src,thumb);
        RongIM.OnSendMessageListener listener = RongContext.getInstance().getOnSendMessageListener();
        final Message message = Message.obtain(targetId, type, videoMessage);
        if (listener != null) {
            // A null result from the listener drops the message: nothing is marked, posted or
            // queued.
            Message _message = listener.onSend(message);
            if (_message != null) {
                final Message sendMessage = _message;
                sendMessage.setSentStatus(Message.SentStatus.SENDING);
                // The status is set on the object and stored through the client by message id,
                // then the message is posted so listeners on the event bus see it as sending.
                RongIMClient.getInstance().setMessageSentStatus(sendMessage.getMessageId(), Message.SentStatus.SENDING, null);
                RongContext.getInstance().getEventBus().post(sendMessage);
                // Once this setting flag is true, the network type is not checked and the message
                // is queued at once.
                if(UserDataManager.getInstance().getUserSetting().hasNotifyIMUpdateVideoWithWifi()){
                    queue.enqueue(sendMessage);
                }else{
                    int networkType = AppUtil.getNetworkInfoType(context);
                    if(networkType != ConnectivityManager.TYPE_WIFI){
                        // On a non-WIFI network the user is asked first. Only the positive button
                        // queues the message; cancelling leaves it unqueued and marks it failed.
                        new SmDefaultDialog.Builder(context)
                                .setMessage("视频消息将会消耗您的大量流量，建议您在WIFI下发送。")
                                .cancelOutside(false)
                                .setNegativeButton("取消", new SmDefaultDialog.OnClickListener(){
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        dialog.dismiss();
                                        sendMessage.setSentStatus(Message.SentStatus.FAILED);
                                        RongIMClient.getInstance().setMessageSentStatus(sendMessage.getMessageId(), Message.SentStatus.FAILED, null);
                                        RongContext.getInstance().getEventBus().post(sendMessage);
                                    }
                                })
                                .setPositiveButton("发送",new SmDefaultDialog.OnClickListener(){
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        dialog.dismiss();
                                        queue.enqueue(sendMessage);
                                    }
                                }).show();

                        // The flag is set as soon as the dialog is shown, before the user answers,
                        // so the prompt appears only on the first non-WIFI send; later sends take
                        // the direct branch above.
                        UserDataManager.getInstance().getUserSetting().setHasNotifyIMUpdateVideoWithWifi(true);
                    }else{
                        queue.enqueue(sendMessage);
                    }
                }

            }
        } else {
            // With no listener the original message is used unchanged and queued without any
            // network check.
            message.setSentStatus(Message.SentStatus.SENDING);
            RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENDING, null);
            RongContext.getInstance().getEventBus().post(message);

            queue.enqueue(message);
        }
    }
    public void cancelSending(Conversation.ConversationType type, String targetId) {
        RLog.d("SendVideoManager", "cancelSendingVideo");
        if (type == null || targetId == null || queue == null) {
            return;
        }

        // Only messages still waiting are removed; the one currently being sent keeps going.
        queue.cancelPending(type, targetId);
    }
    public void cancelSendingByMessageId(Conversation.ConversationType type, String targetId,int messageId){
        RLog.d("SendVideoManager", "cancelSendingVideo");
        // Ids of zero or below are ignored as well as null type or target.
        if (type == null || targetId == null || queue == null|| messageId <= 0) {
            return;
        }
        queue.cancelPendingMessage(type,targetId,messageId);
    }
    public void cancelAll() {
        // Fails everything queued plus the message in flight, leaving the queue empty and idle.
        queue.failAll();
    }

    static class SingletonHolder {
        static SendVideoManager instance = new SendVideoManager();
    }
    private ExecutorService getExecutor() {
        if (executor == null) {
            // One core thread and a SynchronousQueue mean each submit runs on an idle thread or a
            // new one; threads beyond the core exit after 60 seconds idle.
            executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,new SynchronousQueue<Runnable>(),createThreadFactory("Rong SendMediaManager", false));
        }

        return executor;
    }
    private ThreadFactory createThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            public Thread newThread(@Nullable Runnable runnable) {
                // Every thread made by this factory gets the same name; the daemon flag is false
                // for the executor above.
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }
    private class SendQueue implements Runnable {
        /**
         * Messages waiting to be sent, oldest first; also the lock for every read or write of
         * current.
         */
        final List<Message> pending;
        /**
         * Message being sent now, or null when idle; a non-null value stops enqueue from
         * submitting a second run.
         */
        Message current;
        public SendQueue() {
            pending = new ArrayList<>();
        }

        public void enqueue(final Message message) {
            synchronized(pending) {
                pending.add(message);

                // Example: idle queue, enqueue A: pending [A], current null, so current becomes A,
                // pending [] and run is submitted. Enqueue B during A: pending [B], no submit. A's
                // callback calls pollNext, which moves B to current.
                if(current == null) {
                    current = pending.remove(0);

                    executor.submit(this);
                }
            }
        }

        public void failAll() {
            RLog.w("SendVideoManager", "Rest Sending Video.");
            synchronized(pending) {
                // These status changes are only set on the objects and posted; unlike sendVideo
                // they are not written through setMessageSentStatus.
                for(Message message : pending) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    RongContext.getInstance().getEventBus().post(message);
                }
                pending.clear();
                if(current != null) {
                    current.setSentStatus(Message.SentStatus.FAILED);
                    RongContext.getInstance().getEventBus().post(current);
                    // Clearing current lets the next enqueue start a send immediately.
                    current = null;
                }
            }
        }
        public void cancelPending(Conversation.ConversationType type, String targetId) {
            synchronized(pending) {
                // Example: pending [X(t1), Y(t2), Z(t1)] cancelled for t1: i=2 drops Z, i=1 keeps
                // Y, i=0 drops X, leaving [Y].
                int count = pending.size();
                Message message;

                // walk backwards so removals do not shift the entries still to be checked
                for(int i = count - 1; i >= 0; --i) {
                    message = pending.get(i);
                    if(message.getConversationType().equals(type) && message.getTargetId().equals(targetId)) {
                        pending.remove(message);
                    }
                }
            }
        }
        public void cancelPendingMessage(Conversation.ConversationType type, String targetId,int messageId){
            synchronized (pending){
                int count=pending.size();
                Message message;

                // A forward walk is fine here because the loop stops at the first match, right
                // after the single removal.
                for (int i = 0; i < count; i++) {
                    message=pending.get(i);
                    if(message.getConversationType().equals(type)&&message.getTargetId().equals(targetId)&&message.getMessageId()==messageId){
                        pending.remove(message);
                        break;
                    }
                }
            }
        }
        /**
         * Called from the send callbacks; takes the head of pending as the new current and submits
         * run again, or goes idle.
         */
        private void pollNext() {
            synchronized(pending) {
                RLog.d("SendVideoManager", "polling " + pending.size());

                if(pending.size() > 0) {
                    current = pending.remove(0);
                    executor.submit(this);
                } else {
                    // The list is already empty here; setting current to null is what lets a later
                    // enqueue restart sending.
                    pending.clear();
                    current = null;
                }
            }
        }

        @Override
        public void run() {
            // Sends whatever current holds when run starts, with this text as push content; the
            // SDK calls back into onAttached to have the media uploaded by this code.
            RongIM.getInstance().sendMediaMessage(current, "您收到一条视频", null, new IRongCallback.ISendMediaMessageCallbackWithUploader() {
                @Override
                public void onAttached(Message message, final IRongCallback.MediaMessageUploader uploader) {
                    // For other content types the uploader is never told success or error.
                    if(message.getContent() instanceof SmVideoMessage) {
                        final SmVideoMessage content = (SmVideoMessage)message.getContent();
                        // Both paths come from the message's URIs; an empty thumbnail path skips
                        // straight to the video upload.
                        final String thumbPath = content.getThumbUri().getEncodedPath();
                        final String realUrl = content.getMediaUrl().getEncodedPath();

                        if (!TextUtils.isEmpty(thumbPath)) {
                            new FileUploadTaskManager.UploadTask(thumbPath, ".jpg") {

                                @Override
                                protected void uploadSuccess(String url) {
                                    // The thumbnail's HD address is stored in the message extra
                                    // before the video upload begins, so it is set when the
                                    // uploader later receives the video address.
                                    String realUrlTemp = HttpStringUtil.getHDImageRealUrl(url);
                                    content.setExtra(realUrlTemp);
                                    handleUploadResult(realUrl, uploader);
                                }

                                @Override
                                protected void uploadError(Throwable throwable) {
                                    Logger.d("rongIM", throwable.getMessage());
                                    // A thumbnail failure fails the whole send; the video is not
                                    // uploaded.
                                    uploader.error();
                                }
                            }.execute();

                        } else {
                            handleUploadResult(realUrl, uploader);
                        }
                    }
                }

                @Override
                public void onProgress(Message message, int i) {
                }

                @Override
                public void onSuccess(Message message) {
                    // Success and error both advance the queue, so one failed video does not block
                    // the ones behind it.
                    pollNext();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    pollNext();
                }

                @Override
                public void onCanceled(Message message) {

                }
            });
        }
    }

    /**
     * Uploads the video when its path is non-empty and reports its full address as the message's
     * remote address; an empty path or a failed upload fails the message.
     */
    private void handleUploadResult(String realUrl,final IRongCallback.MediaMessageUploader uploader){
        if(!TextUtils.isEmpty(realUrl)) {
            new FileUploadTaskManager.UploadTask(realUrl, ".mp4") {

                @Override
                protected void uploadSuccess(String url) {
                    // The upload result is converted to its full address with getImageRealUrl
                    // before being handed to the uploader as the media's remote URI.
                    uploader.success(Uri.parse(HttpStringUtil.getImageRealUrl(url)));
                }

                @Override
                protected void uploadError(Throwable throwable) {
                    uploader.error();
                }
            }.execute();
        } else {
            uploader.error();
        }
    }


}
