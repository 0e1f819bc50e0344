/*
 * Holds a video as chat message content: the video address lives in the parent's media URL and
 * local path slots, next to a thumbnail Uri, a duration and an "exp" flag. encode and the byte[]
 * constructor turn the message into and out of a JSON object. writeToParcel and the Parcel
 * constructor carry it through a Parcel, and the two must keep the same field order. obtain builds
 * a new message and reads the duration from the local file with MediaMetadataRetriever. The
 * MessageTag annotation registers the type as "SmVideoMsg", counted, with SmVideoMessageHandler as
 * its handler.
 */
package com.galbedex.sm.module.im.itemprovider.message;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MediaMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息 视频消息
 *
 */
@MessageTag(value = "SmVideoMsg",flag = MessageTag.ISCOUNTED, messageHandler = SmVideoMessageHandler.class)
public class SmVideoMessage extends MediaMessageContent {
    /**
     * 视频缩略图的URI。
     */
    private Uri mThumbUri;

    /**
     * Encode writes "exp": true only while this is set, and decoding sets it whenever the key
     * exists. It is neither written to nor read from the parcel, so a copy rebuilt from a parcel
     * starts at false.
     */
    private boolean mUpLoadExp= false;
    /**
     * Stays 0 until set. obtain fills it from the retriever's duration string, which Android gives
     * in milliseconds, while decoding takes whatever long the JSON holds.
     */
    private long videoDuration;

    /**
     * Lets Android rebuild the message from a parcel through the Parcel constructor; newArray only
     * sizes an array.
     */
    public static final Parcelable.Creator<SmVideoMessage> CREATOR = new Parcelable.Creator<SmVideoMessage>() {

        @Override
        public SmVideoMessage createFromParcel(Parcel source) {
            return new SmVideoMessage(source);
        }

        @Override
        public SmVideoMessage[] newArray(int size) {
            return new SmVideoMessage[size];
        }
    };

    /**
     * 构造函数
     *
     * @param localUri 视频的本地 Uri。
     * @param remoteUri 视频的远程 Uri。
     * @param thumbUri 视频缩略图的 Uri。
     */
    private SmVideoMessage(Uri localUri, Uri remoteUri, Uri thumbUri) {
        mThumbUri = thumbUri;
        // A null remote or local Uri leaves the parent's slot untouched rather than clearing it.
        if (remoteUri != null)
            setRemoteUri(remoteUri);
        if (localUri != null)
            setLocalUri(localUri);
    }

    public SmVideoMessage(Parcel in) {
        // Reads in the order writeToParcel writes: extra, local, remote, thumbnail, user info,
        // duration. Changing one side alone shifts every later field.
        setExtra(ParcelUtils.readFromParcel(in));
        setLocalUri(ParcelUtils.readFromParcel(in, Uri.class));
        setRemoteUri(ParcelUtils.readFromParcel(in, Uri.class));
        mThumbUri = ParcelUtils.readFromParcel(in, Uri.class);

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        videoDuration = (long) ParcelUtils.readLongFromParcel(in);
    }

    public SmVideoMessage(byte[] data) {
        // Uses the platform default charset, the same one encode's getBytes uses, so the two ends
        // match.
        String jsonStr = new String(data);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("videoUri")) {
                String videoUri = jsonObj.optString("videoUri");
                // An empty videoUri string is ignored, so no empty Uri is stored.
                if (!TextUtils.isEmpty(videoUri)) {
                    this.setRemoteUri(Uri.parse(videoUri));
                }

                // 远程地址是本地文件时，同时作为本地地址
                if (this.getRemoteUri() != null && this.getRemoteUri().getScheme() != null && this.getRemoteUri().getScheme().equals("file")) {
                    this.setLocalUri(this.getRemoteUri());
                }

            }
            if (jsonObj.has("thumbUri")) {
                String thumbUri = jsonObj.optString("thumbUri");
                if (!TextUtils.isEmpty(thumbUri)) {
                    this.setThumbUri(Uri.parse(thumbUri));
                }
            }
            if (jsonObj.has("videoDuration")) {
                // optLong yields 0 when the value cannot be read as a number.
                videoDuration = jsonObj.optLong("videoDuration");
            }

            if (jsonObj.has("extra"))
                setExtra(jsonObj.optString("extra"));
            // Only the key's presence counts, so "exp": false still sets the flag.
            if(jsonObj.has("exp")){
                setUpLoadExp(true);
            }
            // getJSONObject throws if "user" is not an object. Since this is the last key, every
            // field parsed before it is kept.
            if (jsonObj.has("user"))
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));

        } catch (JSONException e) {
            // Parsing stops at the first bad value; fields set before it stay, and the rest keep
            // their defaults.
            Log.e("JSONException", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getLocalUri());
        ParcelUtils.writeToParcel(dest, getRemoteUri());
        ParcelUtils.writeToParcel(dest, mThumbUri);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, videoDuration);

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            if (getRemoteUri() != null) {
                jsonObj.put("videoUri", getRemoteUri().toString());
            } else if (getLocalUri() != null) {
                jsonObj.put("videoUri", getLocalUri().toString());
            }
            if(mUpLoadExp){
                jsonObj.put("exp", true);
            }
            if (getThumbUri() != null) {
                jsonObj.put("thumbUri", getThumbUri().toString());
            }
            // Any non-negative duration is sent, the default 0 included.
            if (videoDuration >= 0) {
                jsonObj.put("videoDuration", videoDuration);
            }

            // An empty extra is left out, so the decoder leaves extra unset.
            if (!TextUtils.isEmpty(getExtra()))
                jsonObj.put("extra", getExtra());

            if (this.getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());

        } catch (JSONException e) {
            // On a JSON error the keys added so far are still encoded.
            Log.e("JSONException", e.getMessage());
        }

        return jsonObj.toString().getBytes();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 视频缩略图的的 Uri，可以是远程的 Url，也可以是本地 Uri。
     */
    public Uri getThumbUri() {
        return mThumbUri;
    }

    public void setThumbUri(Uri mThumbUri) {
        this.mThumbUri = mThumbUri;
    }

    public boolean isUpLoadExp() {
        return mUpLoadExp;
    }

    public void setUpLoadExp(boolean mUpLoadExp) {
        this.mUpLoadExp = mUpLoadExp;
    }

    /**
     * Remote and local addresses are aliases for the parent's media URL and local path, so parent
     * code and these accessors see the same values.
     */
    public Uri getRemoteUri() {
        return super.getMediaUrl();
    }

    public void setRemoteUri(Uri remotePath) {
        super.setMediaUrl(remotePath);
    }

    public Uri getLocalUri() {
        return super.getLocalPath();
    }

    public void setLocalUri(Uri localPath) {
        super.setLocalPath(localPath);
    }

    /**
     * 构建 VideoMessage，并从本地视频读取时长
     *
     * @param localUri  视频的本地路径。
     * @param remoteUri 视频的 Url 地址。
     * @param thumbUri  视频缩略图的 Uri。
     */
    public static SmVideoMessage obtain(Uri localUri, Uri remoteUri, Uri thumbUri) {
        // The message is built first, so it is returned even when no duration can be read. The
        // retriever is released on every exit path.
        SmVideoMessage smVideoMessage = new SmVideoMessage(localUri, remoteUri, thumbUri);
        String duration;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // With no local Uri there is nothing to read, and the duration stays 0.
        if(localUri == null){
            releaseRetriever(mmr);
            return smVideoMessage;
        }
        try {
            // setDataSource gets the Uri's path, so localUri must be a file Uri pointing at a
            // readable file. Any failure returns the message without a duration.
            mmr.setDataSource(localUri.getPath());
        }catch(Exception e){
            releaseRetriever(mmr);
            return smVideoMessage;
        }
        try {
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            releaseRetriever(mmr);
        }
        // Only an all-digit string is parsed; "15320" becomes 15320, while null, empty or other
        // text leaves the duration at 0.
        if(!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)){
            smVideoMessage.setVideoDuration(Long.valueOf(duration));
        }
        return smVideoMessage;
    }

    private static void releaseRetriever(MediaMetadataRetriever mmr) {
        // Any exception from release is logged and swallowed, so obtain still returns its message.
        try {
            mmr.release();
        } catch (Exception e) {
            Log.e("SmVideoMessage", "release retriever", e);
        }
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }
}
