/*
 * Extends AdvanceOrder with the fields of a payment order: trade number, notify address, seller
 * email, key, order id, body text, gold and free gold counts, and a price. Because it is
 * Serializable, an instance can be passed whole wherever Java serialization is used.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class PayCode extends AdvanceOrder  implements Serializable{

	private String out_trade_no;
	private String notify_url;
	private String seller_email;
	private String private_key;
	private String orderid;
	private String body;

	private int gold;
	private int freeGold;
	/**
	 * A double, while gold and freeGold are ints; all three read 0 when never set.
	 */
	private double price;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getSeller_email() {
		return seller_email;
	}

	public void setSeller_email(String seller_email) {
		this.seller_email = seller_email;
	}

	public String getPrivate_key() {
		return private_key;
	}

	public void setPrivate_key(String private_key) {
		this.private_key = private_key;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getGold() {
		return gold;
	}

	public int getFreeGold() {
		return freeGold;
	}

	public double getPrice() {
		return price;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void setFreeGold(int freeGold) {
		this.freeGold = freeGold;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
