/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): what an offline push carries.
 */
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationMessage implements Parcelable {

    private String pushTitle;
    private String pushContent;
    private String targetId;
    private String conversationType;

    public PushNotificationMessage() {
    }

    protected PushNotificationMessage(Parcel in) {
        pushTitle = in.readString();
        pushContent = in.readString();
        targetId = in.readString();
        conversationType = in.readString();
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationType() {
        return conversationType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushTitle);
        dest.writeString(pushContent);
        dest.writeString(targetId);
        dest.writeString(conversationType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(source);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
