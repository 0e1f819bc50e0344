/*
 * Maps one lottery draw record to the LotteryRecord table with ORMLite and can also be
 * Java-serialized; it holds ids and int fields and has no logic of its own.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 抽奖记录
 */
@DatabaseTable(tableName="LotteryRecord")
public class LotteryRecord implements Serializable{
	/**
	 * Column names of userID and drawRecordId for building queries; they equal the field names
	 * because the annotations set no columnName.
	 */
	public final static String USER_ID_FIELD_NAME = "userID";
	public final static String DRAW_RECORD_ID_FIELD_NAME = "drawRecordId";
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private long userID;
	@DatabaseField
	private int disPlayPercent;
	@DatabaseField
	private int drawRecordId;
	/**
	 * An int, not a boolean; a record created without setting it holds 0.
	 */
	@DatabaseField
	private int isDraw;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getUserID() {
		return userID;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public int getDisPlayPercent() {
		return disPlayPercent;
	}
	public void setDisPlayPercent(int disPlayPercent) {
		this.disPlayPercent = disPlayPercent;
	}
	public int getDrawRecordId() {
		return drawRecordId;
	}
	public void setDrawRecordId(int drawRecordId) {
		this.drawRecordId = drawRecordId;
	}
	public int getIsDraw() {
		return isDraw;
	}
	public void setIsDraw(int isDraw) {
		this.isDraw = isDraw;
	}
	
	
}
