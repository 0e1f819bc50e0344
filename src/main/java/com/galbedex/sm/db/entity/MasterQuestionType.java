/*
 * Pairs a question type id with its name and lets the pair pass between Android components as a
 * Parcelable. The Parcel constructor reads typeId and then typename, the same order in which
 * writeToParcel writes them.
 */
package com.galbedex.sm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MasterQuestionType implements Parcelable {
	private int typeId;
	private String typename;
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	
	
    /**
     * Protected, so code outside the package and its subclasses gets instances through CREATOR.
     */
    protected MasterQuestionType(Parcel in) {
        typeId = in.readInt();
        typename = in.readString();
    }

    public static final Creator<MasterQuestionType> CREATOR = new Creator<MasterQuestionType>() {
        @Override
        public MasterQuestionType createFromParcel(Parcel in) {
            return new MasterQuestionType(in);
        }

        @Override
        public MasterQuestionType[] newArray(int size) {
            return new MasterQuestionType[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this write order matched to the constructor's read order: an int first, then a
		// string.
		dest.writeInt(typeId);
		dest.writeString(typename);
	}

}
