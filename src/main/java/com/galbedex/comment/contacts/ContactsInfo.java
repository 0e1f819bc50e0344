/*
 * Holds one contact entry as plain fields with getters and setters, and can travel between Android
 * components as a Parcelable. ContactsManager fills the name, number, sort key and contact id from
 * the device contacts; the other fields are only stored and carried. writeToParcel and the Parcel
 * constructor handle all fields in one fixed order, and that order must stay the same on both
 * sides.
 */
package com.galbedex.comment.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsInfo implements Parcelable {
	
	/**
	 * ContactsManager may append the number in parentheses to tell apart neighbouring entries that
	 * share a name.
	 */
	private String name;
	private String namePinyin;
	private String number;
	/**
	 * When set by ContactsManager, this is a single uppercase letter from A to Z, or "#".
	 */
	private String sortKey;
	private boolean isInGroupFirst;
	private String zmName;

	private int status;
	private int kind;

	/**
	 * When built by ContactsManager, this is the provider's contact id, so several phone rows of
	 * one contact carry the same value.
	 */
	private int id;
	private String lefttip;
	private String righttip;
	private String url;
	private String myphone;

	private String content;
	private String createtime;

	public ContactsInfo() {

	}
	
	/**
	 * 获取具体称呼
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Every space is removed, so the argument must not be null; the Parcel constructor assigns the
	 * field directly and can therefore restore a null number.
	 */
	public void setNumber(String number) {
		this.number = number.replace(" ", "");
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public String getLefttip() {
		return lefttip;
	}

	public void setLefttip(String lefttip) {
		this.lefttip = lefttip;
	}

	public String getRighttip() {
		return righttip;
	}

	public void setRighttip(String righttip) {
		this.righttip = righttip;
	}

	public String getZmName() {
		return zmName;
	}

	public void setZmName(String zmName) {
		this.zmName = zmName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMyphone() {
		return myphone;
	}

	public void setMyphone(String myphone) {
		this.myphone = myphone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public boolean isInGroupFirst() {
		return isInGroupFirst;
	}

	public void setInGroupFirst(boolean isInGroupFirst) {
		this.isInGroupFirst = isInGroupFirst;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.namePinyin);
		dest.writeString(this.number);
		dest.writeString(this.sortKey);
		dest.writeString(this.zmName);
		// The boolean is written as one byte, 1 or 0, and is read back as true for any non-zero
		// byte.
		dest.writeByte(this.isInGroupFirst ? (byte) 1 : (byte) 0);
		dest.writeString(this.url);
		dest.writeString(this.myphone);
		dest.writeString(this.content);
		dest.writeString(this.createtime);
		dest.writeInt(this.id);
		dest.writeInt(this.status);
		dest.writeInt(this.kind);
		dest.writeString(this.lefttip);
		dest.writeString(this.righttip);
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. A new field must go at the
	 * same position in both methods, or every later value is read from the wrong place.
	 */
	protected ContactsInfo(Parcel in) {
		this.name = in.readString();
		this.namePinyin = in.readString();
		this.number = in.readString();
		this.sortKey = in.readString();
		this.zmName = in.readString();
		this.isInGroupFirst = in.readByte() != 0;
		this.url = in.readString();
		this.myphone = in.readString();
		this.content = in.readString();
		this.createtime = in.readString();
		this.id = in.readInt();
		this.status = in.readInt();
		this.kind = in.readInt();
		this.lefttip = in.readString();
		this.righttip = in.readString();
	}

	/**
	 * The Android framework uses this to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<ContactsInfo> CREATOR = new Creator<ContactsInfo>() {
		@Override
		public ContactsInfo createFromParcel(Parcel source) {
			return new ContactsInfo(source);
		}

		@Override
		public ContactsInfo[] newArray(int size) {
			return new ContactsInfo[size];
		}
	};
}
