/*
 * Stores one day's almanac record as a row in the db_huangli table through ORMLite annotations,
 * and also lets it travel between Android components as a Parcelable. ORMLite fills the fields
 * through the no-argument constructor. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order, because a Parcel holds values by position without
 * names. Android uses the CREATOR field to rebuild instances from a Parcel.
 */
package com.galbedex.sm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "db_huangli")
public class HuangliJson implements Parcelable{
	/**
	 * Column name of the date field, exposed so query code can refer to it without repeating the
	 * literal; it equals the field name because the annotation sets no columnName.
	 */
	public static final String DATE_FIELD_NAME = "date";
	/**
	 * generatedId lets the database assign the id on insert; the field is an Integer, so a new,
	 * unsaved record can hold null until then.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField()
	private Long date;
	@DatabaseField
	private String gongliriqi;
	
	@DatabaseField
	private String nongliriqi;
	
	@DatabaseField
	private String nonglinianyueri;
	
	@DatabaseField
	private String yi;
	
	@DatabaseField
	private String ji;
	
	@DatabaseField
	private String chongsha;
	
	@DatabaseField
	private String wuxing;
	
	@DatabaseField
	private String xingxiu;
	
	@DatabaseField
	private String taishen;
	
	@DatabaseField
	private String pengzu;
	
	@DatabaseField
	private String zhushen;
	
	/**
	 * Needed by ORMLite, which creates an instance with this constructor and then sets each
	 * annotated field.
	 */
	public HuangliJson(){
		
	}
	
	/**
	 * Takes id as an int, which is boxed into the Integer field, so this constructor cannot leave
	 * id null.
	 */
	public HuangliJson(int id, Long date, String gongliriqi,
			String nongliriqi, String nonglinianyueri, String yi, String ji,
			String chongsha, String wuxing, String xingxiu, String taishen,
			String pengzu, String zhushen){
		this.id = id;
		this.date = date;
		this.gongliriqi = gongliriqi;
		this.nongliriqi = nongliriqi;
		this.nonglinianyueri = nonglinianyueri;
		this.yi = yi;
		this.ji = ji;
		this.chongsha = chongsha;
		this.wuxing = wuxing;
		this.xingxiu = xingxiu;
		this.taishen = taishen;
		this.pengzu = pengzu;
		this.zhushen = zhushen;
	}
	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: the id as an int, then the
	 * date, then eleven strings from gongliriqi to zhushen.
	 */
	protected HuangliJson(Parcel in) {
		id = in.readInt();
		// readValue pairs with the writeValue call in writeToParcel, which writes a type tag
		// before the value, so a null date comes back as null.
		date = (Long) in.readValue(Long.class.getClassLoader());
		gongliriqi = in.readString();
		nongliriqi = in.readString();
		nonglinianyueri = in.readString();
		yi = in.readString();
		ji = in.readString();
		chongsha = in.readString();
		wuxing = in.readString();
		xingxiu = in.readString();
		taishen = in.readString();
		pengzu = in.readString();
		zhushen = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild HuangliJson objects and arrays
	 * from a Parcel.
	 */
	public static final Creator<HuangliJson> CREATOR = new Creator<HuangliJson>() {
		@Override
		public HuangliJson createFromParcel(Parcel in) {
			return new HuangliJson(in);
		}

		@Override
		public HuangliJson[] newArray(int size) {
			return new HuangliJson[size];
		}
	};

	public Integer getId() {
		return id;
	}
	
	/**
	 * Takes a primitive int, so this setter can change the id but cannot clear it to null.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}
	
	public String getGongliriqi() {
		return gongliriqi;
	}

	public void setGongliriqi(String gongliriqi) {
		this.gongliriqi = gongliriqi;
	}

	public String getNongliriqi() {
		return nongliriqi;
	}

	public void setNongliriqi(String nongliriqi) {
		this.nongliriqi = nongliriqi;
	}

	public String getNonglinianyueri() {
		return nonglinianyueri;
	}

	public void setNonglinianyueri(String nonglinianyueri) {
		this.nonglinianyueri = nonglinianyueri;
	}

	public String getYi() {
		return yi;
	}

	public void setYi(String yi) {
		this.yi = yi;
	}

	public String getJi() {
		return ji;
	}

	public void setJi(String ji) {
		this.ji = ji;
	}

	public String getChongsha() {
		return chongsha;
	}

	public void setChongsha(String chongsha) {
		this.chongsha = chongsha;
	}

	public String getWuxing() {
		return wuxing;
	}

	public void setWuxing(String wuxing) {
		this.wuxing = wuxing;
	}

	public String getXingxiu() {
		return xingxiu;
	}

	public void setXingxiu(String xingxiu) {
		this.xingxiu = xingxiu;
	}

	public String getTaishen() {
		return taishen;
	}

	public void setTaishen(String taishen) {
		this.taishen = taishen;
	}

	public String getPengzu() {
		return pengzu;
	}

	public void setPengzu(String pengzu) {
		this.pengzu = pengzu;
	}

	public String getZhushen() {
		return zhushen;
	}

	public void setZhushen(String zhushen) {
		this.zhushen = zhushen;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// writeValue is used instead of writeLong so that the nullable date keeps its null.
		dest.writeValue(date);
		dest.writeString(gongliriqi);
		dest.writeString(nongliriqi);
		dest.writeString(nonglinianyueri);
		dest.writeString(yi);
		dest.writeString(ji);
		dest.writeString(chongsha);
		dest.writeString(wuxing);
		dest.writeString(xingxiu);
		dest.writeString(taishen);
		dest.writeString(pengzu);
		dest.writeString(zhushen);

	}
	
	
	
}
