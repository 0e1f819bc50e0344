/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): tells a sender up to when their messages
 * have been read. Never stored.
 */
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

@MessageTag(value = "RC:ReadNtf", flag = MessageTag.NONE)
public class ReadReceiptMessage extends MessageContent {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private long lastMessageSendTime;

    public ReadReceiptMessage(long lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    public ReadReceiptMessage(byte[] data) {
        try {
            lastMessageSendTime = new JSONObject(new String(data, UTF8)).optLong("lastMessageSendTime");
        } catch (JSONException e) {
            lastMessageSendTime = 0;
        }
    }

    protected ReadReceiptMessage(Parcel in) {
        lastMessageSendTime = in.readLong();
    }

    public static ReadReceiptMessage obtain(long lastMessageSendTime) {
        return new ReadReceiptMessage(lastMessageSendTime);
    }

    public long getLastMessageSendTime() {
        return lastMessageSendTime;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("lastMessageSendTime", lastMessageSendTime);
        } catch (JSONException ignored) {
        }
        return json.toString().getBytes(UTF8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastMessageSendTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadReceiptMessage> CREATOR = new Creator<ReadReceiptMessage>() {
        @Override
        public ReadReceiptMessage createFromParcel(Parcel source) {
            return new ReadReceiptMessage(source);
        }

        @Override
        public ReadReceiptMessage[] newArray(int size) {
            return new ReadReceiptMessage[size];
        }
    };
}
