/*
 * ORMLite row in db_crashbean that can also be passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order, so
 * adding a column means changing both together. Every column has a getter and a setter except id.
 */
package com.galbedex.sm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "db_crashbean")
public class CrashBean implements Parcelable {

    /**
     * Null before ORMLite inserts the row; afterwards it holds the generated key.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String content;
    @DatabaseField
    private int isPosted;
    @DatabaseField
    private String mode;
    @DatabaseField
    private String scode;
    @DatabaseField
    private long time;
    @DatabaseField
    private String uid;

    public CrashBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CrashBean(Parcel in) {
        // A leading byte of 0 marks a null id, because Parcel has no nullable int; any other byte
        // means an int follows.
        id = in.readByte() == 0 ? null : in.readInt();
        content = in.readString();
        isPosted = in.readInt();
        mode = in.readString();
        scode = in.readString();
        time = in.readLong();
        uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte goes first so the reader knows whether an int follows; calling
        // dest.writeInt(id) on a null id would throw while unboxing.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(content);
        dest.writeInt(isPosted);
        dest.writeString(mode);
        dest.writeString(scode);
        dest.writeLong(time);
        dest.writeString(uid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<CrashBean> CREATOR = new Creator<CrashBean>() {
        @Override
        public CrashBean createFromParcel(Parcel in) {
            return new CrashBean(in);
        }

        @Override
        public CrashBean[] newArray(int size) {
            return new CrashBean[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsPosted() {
        return isPosted;
    }

    public void setIsPosted(int isPosted) {
        this.isPosted = isPosted;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
