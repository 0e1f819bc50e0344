/*
 * Wraps a list of SmProduceJson items, reached through getList and setList, and supplies the
 * Parcelable CREATOR that Android uses to build instances and arrays from a Parcel.
 */
package com.galbedex.sm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SmProduceList implements Parcelable {

    List<SmProduceJson> list;

    public List<SmProduceJson> getList() {
        return list;
    }

    public void setList(List<SmProduceJson> list) {
        this.list = list;
    }


    @Override
    public int describeContents() {
        // 0 means the parcel content has no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected SmProduceList(Parcel in) {
    }

    public SmProduceList() {
    }

    public static final Parcelable.Creator<SmProduceList> CREATOR = new Parcelable.Creator<SmProduceList>() {
        @Override
        public SmProduceList createFromParcel(Parcel source) {
            return new SmProduceList(source);
        }

        @Override
        public SmProduceList[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new SmProduceList[size];
        }
    };
}
