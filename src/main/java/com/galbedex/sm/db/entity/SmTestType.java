/*
 * Carries an Integer id, a name, an image url and a link between Android components by
 * implementing Parcelable. The constructor that takes a Parcel and writeToParcel must read and
 * write the fields in the same order, or later values shift.
 */
package com.galbedex.sm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SmTestType implements Parcelable {

    private Integer smSelfTestingId;
    private String selfTestingName;
    private String imgUrl;
    private String linkurl;

    public SmTestType() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SmTestType(Parcel in) {
        // A leading byte tells whether an id follows: 0 means null and no int is read. For
        // example, id 7 is written as byte 1 then int 7 and read back as 7, while a null id is
        // written as byte 0 alone.
        smSelfTestingId = in.readByte() == 0 ? null : in.readInt();
        selfTestingName = in.readString();
        imgUrl = in.readString();
        linkurl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (smSelfTestingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(smSelfTestingId);
        }
        dest.writeString(selfTestingName);
        dest.writeString(imgUrl);
        dest.writeString(linkurl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Creator<SmTestType> CREATOR = new Creator<SmTestType>() {
        @Override
        public SmTestType createFromParcel(Parcel in) {
            return new SmTestType(in);
        }

        @Override
        public SmTestType[] newArray(int size) {
            return new SmTestType[size];
        }
    };

    public Integer getSmSelfTestingId() {
        return smSelfTestingId;
    }

    public String getSelfTestingName() {
        return selfTestingName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
