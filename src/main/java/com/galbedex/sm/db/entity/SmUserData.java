/*
 * Carries a user's username, sex, datatype, birthday1, birthday2, birthday2Str, phone and status
 * across Android components as a Parcelable. Every field has a setter, so it can be filled in step
 * by step before it is parceled. birthday2Str has no getter but is still written to and read from
 * the parcel.
 */
package com.galbedex.sm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SmUserData implements Parcelable {

    private String username;
    private int sex;
    private int datatype;
    private String birthday1;
    private String birthday2;
    private String birthday2Str;
    private String phone;
    private int status;

    public SmUserData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SmUserData(Parcel in) {
        // The reads must match writeToParcel exactly: string, int, int, three strings, then string
        // and int. Swapping two lines shifts every later read and yields wrong values or a failed
        // read.
        username = in.readString();
        sex = in.readInt();
        datatype = in.readInt();
        birthday1 = in.readString();
        birthday2 = in.readString();
        birthday2Str = in.readString();
        phone = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, which also carries null. sex, datatype and status are
        // primitives that are always present, so they need no null-flag byte like the one
        // SmTestType uses for its id.
        dest.writeString(username);
        dest.writeInt(sex);
        dest.writeInt(datatype);
        dest.writeString(birthday1);
        dest.writeString(birthday2);
        dest.writeString(birthday2Str);
        dest.writeString(phone);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this static CREATOR field by name when unparceling; newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<SmUserData> CREATOR = new Creator<SmUserData>() {
        @Override
        public SmUserData createFromParcel(Parcel in) {
            return new SmUserData(in);
        }

        @Override
        public SmUserData[] newArray(int size) {
            return new SmUserData[size];
        }
    };

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getBirthday1() {
        return birthday1;
    }

    public void setBirthday1(String birthday1) {
        this.birthday1 = birthday1;
    }

    public String getBirthday2() {
        return birthday2;
    }

    public void setBirthday2(String birthday2) {
        this.birthday2 = birthday2;
    }

    public void setBirthday2Str(String birthday2Str) {
        this.birthday2Str = birthday2Str;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
