/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the send callbacks.
 */
package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        /**
         * The message is stored (it has its id) and about to go out.
         */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    interface ISendMediaMessageCallback extends ISendMessageCallback {
        void onProgress(Message message, int progress);

        void onCanceled(Message message);
    }

    /**
     * For media the app uploads itself: onAttached hands over an uploader that the app completes
     * with the uploaded address, or fails.
     */
    interface ISendMediaMessageCallbackWithUploader {
        void onAttached(Message message, MediaMessageUploader uploader);

        void onProgress(Message message, int progress);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);

        void onCanceled(Message message);
    }

    abstract class MediaMessageUploader {
        public abstract void update(int progress);

        /**
         * The media is uploaded to uri; the message goes out with it.
         */
        public abstract void success(Uri uri);

        public abstract void error();
    }
}
