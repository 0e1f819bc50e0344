/*
 * Carries one appraisal entry as a serializable value object. It holds ids that link the entry to
 * an ask question, the master user and a reply, plus the level and content of the appraisal and
 * the username, head image and stname of the related user. It has only getters and setters, with
 * no checks on any value.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class MasterAppraisedJson implements Serializable {
	/**
	 * smmasterappraise 表的id
	 */
	private Integer masterappraiseid;
	/**
	 * Every numeric field except replyUserid is an Integer, so a missing value reads as null, and
	 * unboxing it into an int throws NullPointerException.
	 */
	private Integer maLevel;
	private String maContent;
	private Integer smaskquestionid;
	private Integer masterUserid;
	private Integer replyId;
	/**
	 * Held as a String, so any date parsing or formatting is left to the caller.
	 */
	private String createtime;
	/**
	 * The only primitive numeric field: a long, so it reads 0 when never set rather than null,
	 * unlike the Integer fields around it.
	 */
	private long replyUserid;
	private Integer type;
	private Integer mqId;
	private Integer stid;
	private String username;
	private String stname;
	private String userhead;

	public Integer getMasterappraiseid() {
		return masterappraiseid;
	}

	public void setMasterappraiseid(Integer masterappraiseid) {
		this.masterappraiseid = masterappraiseid;
	}

	public Integer getMaLevel() {
		return maLevel;
	}

	public void setMaLevel(Integer maLevel) {
		this.maLevel = maLevel;
	}

	public String getMaContent() {
		return maContent;
	}

	public void setMaContent(String maContent) {
		this.maContent = maContent;
	}

	public Integer getSmaskquestionid() {
		return smaskquestionid;
	}

	public void setSmaskquestionid(Integer smaskquestionid) {
		this.smaskquestionid = smaskquestionid;
	}

	public Integer getMasterUserid() {
		return masterUserid;
	}

	public void setMasterUserid(Integer masterUserid) {
		this.masterUserid = masterUserid;
	}

	public Integer getReplyId() {
		return replyId;
	}

	public void setReplyId(Integer replyId) {
		this.replyId = replyId;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public long getReplyUserid() {
		return replyUserid;
	}

	public void setReplyUserid(long replyUserid) {
		this.replyUserid = replyUserid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getMqId() {
		return mqId;
	}

	public void setMqId(Integer mqId) {
		this.mqId = mqId;
	}

	public Integer getStid() {
		return stid;
	}

	public void setStid(Integer stid) {
		this.stid = stid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStname() {
		return stname;
	}

	public void setStname(String stname) {
		this.stname = stname;
	}

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}
	
	
}
