/*
 * Holds one evaluation given to a master as a serializable value. It carries the reply user's name
 * and head image, a level, the content, and ids for the ask question, the master user, the reply
 * and the reply user, plus createtime and an isDefault flag. The fields are protected, so
 * subclasses can read them directly as well as through the getters and setters.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

/**
 * 大师评价
 */
public class MasterEvaluation implements Serializable{
	protected String reply_username;
	/**
	 * 回复Appuser的头像
	 */
	protected String reply_userhead;
	/**
	 * Primitive ints and longs here default to 0 when not set, so a 0 cannot be told apart from a
	 * missing value.
	 */
	protected int ma_level;
	/**
	 * 评价内容
	 */
	protected String ma_content;
	protected int smAskQuestionId;
	protected long master_UserId;
	protected int reply_id;
	protected long reply_userId;
	protected String createtime;
	/**
	 * An int flag; an object built without setting it holds 0.
	 */
	protected int isDefault;
	


	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getSmAskQuestionId() {
		return smAskQuestionId;
	}
	public void setSmAskQuestionId(int smAskQuestionId) {
		this.smAskQuestionId = smAskQuestionId;
	}

	public String getReply_username() {
		return reply_username;
	}
	public void setReply_username(String reply_username) {
		this.reply_username = reply_username;
	}
	public String getReply_userhead() {
		return reply_userhead;
	}
	public void setReply_userhead(String reply_userhead) {
		this.reply_userhead = reply_userhead;
	}
	public int getMa_level() {
		return ma_level;
	}
	public void setMa_level(int ma_level) {
		this.ma_level = ma_level;
	}
	public String getMa_content() {
		return ma_content;
	}
	public void setMa_content(String ma_content) {
		this.ma_content = ma_content;
	}
	
	public long getMaster_UserId() {
		return master_UserId;
	}
	public void setMaster_UserId(long master_UserId) {
		this.master_UserId = master_UserId;
	}
	public int getReply_id() {
		return reply_id;
	}
	public void setReply_id(int reply_id) {
		this.reply_id = reply_id;
	}
	public long getReply_userId() {
		return reply_userId;
	}
	public void setReply_userId(long reply_userId) {
		this.reply_userId = reply_userId;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	
	
}
