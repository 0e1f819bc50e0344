/*
 * Keeps a reply as a row of the ReplyTempBean table through ORMLite, and also passes it between
 * Android components as a Parcelable. Every numeric field is a nullable boxed type, so the Parcel
 * format writes a one-byte marker before each one: 0 for null, or 1 followed by the value. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, because a
 * Parcel holds values by position only.
 */
package com.galbedex.sm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ReplyTempBean")
public class ReplyTempBean implements Parcelable {
	/**
	 * generatedId lets the database assign the id on insert; until then the id stays null.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private Integer parentsId;
	@DatabaseField
	private Long appUserId;
	@DatabaseField
	private Integer appUserType;
	@DatabaseField
	private String userName;
	@DatabaseField
	private Integer stId;
	@DatabaseField
	private Long toappuser;
	@DatabaseField
	private String content;
	@DatabaseField
	private String creattime;

	/**
	 * ORMLite needs this no-argument constructor to create an instance before it sets the columns.
	 */
	public ReplyTempBean() {
	}

	protected ReplyTempBean(Parcel in) {
		// Each boxed field is read as a marker byte and then, only when the marker is not 0, its
		// value. For example, a null parentsId leaves just a 0 byte, so the next read is the
		// marker for appUserId.
		if (in.readByte() == 0) {
			id = null;
		} else {
			id = in.readInt();
		}
		if (in.readByte() == 0) {
			parentsId = null;
		} else {
			parentsId = in.readInt();
		}
		if (in.readByte() == 0) {
			appUserId = null;
		} else {
			appUserId = in.readLong();
		}
		if (in.readByte() == 0) {
			appUserType = null;
		} else {
			appUserType = in.readInt();
		}
		// Strings carry their own null through readString, so they need no marker byte.
		userName = in.readString();
		if (in.readByte() == 0) {
			stId = null;
		} else {
			stId = in.readInt();
		}
		if (in.readByte() == 0) {
			toappuser = null;
		} else {
			toappuser = in.readLong();
		}
		content = in.readString();
		creattime = in.readString();
	}

	/**
	 * Android finds this static CREATOR by name to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<ReplyTempBean> CREATOR = new Creator<ReplyTempBean>() {
		@Override
		public ReplyTempBean createFromParcel(Parcel in) {
			return new ReplyTempBean(in);
		}

		@Override
		public ReplyTempBean[] newArray(int size) {
			return new ReplyTempBean[size];
		}
	};

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentsId() {
		return parentsId;
	}

	public void setParentsId(Integer parentsId) {
		this.parentsId = parentsId;
	}

	public Long getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(Long appUserId) {
		this.appUserId = appUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getStId() {
		return stId;
	}

	public void setStId(Integer stId) {
		this.stId = stId;
	}

	public Long getToappuser() {
		return toappuser;
	}

	public void setToappuser(Long toappuser) {
		this.toappuser = toappuser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null is written as a single 0 byte with no value after it; a present id is written as
		// 1 followed by the int, which matches the constructor's check.
		if (id == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(id);
		}
		if (parentsId == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(parentsId);
		}
		if (appUserId == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeLong(appUserId);
		}
		if (appUserType == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(appUserType);
		}
		// userName sits between appUserType and stId both here and in the constructor; moving it
		// in only one place would shift every later read.
		dest.writeString(userName);
		if (stId == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(stId);
		}
		if (toappuser == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeLong(toappuser);
		}
		dest.writeString(content);
		dest.writeString(creattime);
	}

	/**
	 * These accessors sit below writeToParcel, but the field is still parceled fourth, after
	 * appUserId.
	 */
	public Integer getAppUserType() {
		return appUserType;
	}

	public void setAppUserType(Integer appUserType) {
		this.appUserType = appUserType;
	}

}
