/*
 * Holds the data for the home screen as one serializable object: lists of ask types, top tips and
 * questions, plus single strings and an int flag for image and link slots. It has no logic:
 * callers fill it through setters and read it through getters. The queslist field is reachable
 * through two getter and setter pairs that share it.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页信息 包括大师解盘 相关大师 热点问题 运势走势 
 */

public class HomeQuesAndAdJson implements Serializable{
	private List<MainAskTypeJson> askTypeList;
	/**
	 * 题目问题
	 */
	private String questype;
	private List<Smmaintip> topList;
	private List<SmAskQuestionJson> queslist;
	private String top;
	private String list;
	

	private String godimg;
	private String godurl;
	/**
	 * Kept as a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int yqsign;
	private String ysimg;
	private String ysgoto;
	
	
	public List<Smmaintip> getTopList() {
		return topList;
	}
	public void setTopList(List<Smmaintip> topList) {
		this.topList = topList;
	}
	/**
	 * getQuesList/setQuesList and getQueslist/setQueslist all read and write the one queslist
	 * field, so a list set through either setter is returned by both getters.
	 */
	public List<SmAskQuestionJson> getQuesList() {
		return queslist;
	}
	public void setQuesList(List<SmAskQuestionJson> adList) {
		this.queslist = adList;
	}
	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public List<SmAskQuestionJson> getQueslist() {
		return queslist;
	}
	public List<MainAskTypeJson> getAskTypeList() {
		return askTypeList;
	}
	public void setAskTypeList(List<MainAskTypeJson> askTypeList) {
		this.askTypeList = askTypeList;
	}
	public String getQuestype() {
		return questype;
	}
	public void setQuestype(String questype) {
		this.questype = questype;
	}
	public void setQueslist(List<SmAskQuestionJson> queslist) {
		this.queslist = queslist;
	}
	public String getGodimg() {
		return godimg;
	}
	public void setGodimg(String godimg) {
		this.godimg = godimg;
	}
	public String getGodurl() {
		return godurl;
	}
	public void setGodurl(String godurl) {
		this.godurl = godurl;
	}
	public int getYqsign() {
		return yqsign;
	}
	public void setYqsign(int yqsign) {
		this.yqsign = yqsign;
	}
	public String getYsimg() {
		return ysimg;
	}
	public void setYsimg(String ysimg) {
		this.ysimg = ysimg;
	}
	public String getYsgoto() {
		return ysgoto;
	}
	public void setYsgoto(String ysgoto) {
		this.ysgoto = ysgoto;
	}
	
	
	
}
