/*
 * Describes one entry in a "my info" menu list: an icon resource, title, message, an id, a red
 * corner value, a sub icon and an item type that picks how the entry is laid out. The TO_
 * constants give ids for menu targets and the TYPE_ constants give the item types. Nothing in the
 * class checks that mid or itemType holds one of these values.
 */
package com.galbedex.sm.db.entity;

public class MyInfoMenuBean {
	/**
	 * Target ids run from 0 to 17 with no gaps, though 15 and 16 are declared out of numeric
	 * order, so a new id must avoid all 18 values already in use.
	 */
	public static final int TO_MY_MONEY = 0;
	public static final int TO_MY_SERVICE = 1;
	public static final int TO_MY_ASK = 2;
	public static final int TO_MY_REPLY = 3;
	public static final int TO_MY_DRAFTBOX = 4;
	public static final int TO_MY_FAVORITE = 5;
	public static final int TO_MY_ONE_TIME_TEST = 6;
	public static final int TO_SETTING = 7;
	public static final int TO_MY_MESSAGE = 8;
	public static final int TO_MY_ORDER = 9;
	public static final int TO_MY_FAN = 10;
	public static final int TO_CUSTOM = 11;
	public static final int TO_CONTACT= 12;
	public static final int TO_EARN_MONEY= 13;
	public static final int TO_PRAY = 14;
	public static final int TO_MY_LIVE = 16;
	public static final int TO_MY_QINCE = 15;
	public static final int TO_MY_SESSION = 17;
	private int iconRes;
	private String message;
	private String title;
	private int mid;
	/**
	 * Starts as 1, the value of TYPE_NORMAL, so an entry is a normal row unless setItemType
	 * changes it.
	 */
	private int itemType = 1;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_DILIVER = 3;
	public static final int TYPE_SELECT = 4;
	private int redCorner;
	private int subIconRes;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getRedCorner() {
		return redCorner;
	}

	public void setRedCorner(int redCorner) {
		this.redCorner = redCorner;
	}

	public int getSubIconRes() {
		return subIconRes;
	}

	public void setSubIconRes(int subIconRes) {
		this.subIconRes = subIconRes;
	}

}
