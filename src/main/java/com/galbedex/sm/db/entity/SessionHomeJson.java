/*
 * Bundles what one session home view shows: a chapter string and id, a tip string and image, lists
 * of top tips, live rooms and courses, and a scale factor. It is a plain holder with no logic.
 */
package com.galbedex.sm.db.entity;

import java.util.List;

public class SessionHomeJson {
	private String chapterstr;
	private List<Smmaintip> top;
	private List<Smliveroomjson> live;
	private List<SmCourseJson> course;
	private String tipstr;
	/**
	 * Starts at 1.0f, so a consumer that never receives a scale gets a factor of one.
	 */
	private float scale = 1.0f;
	private Integer chaptersid;
	private String tipimg;
	
	public String getChapterstr() {
		return chapterstr;
	}
	public void setChapterstr(String chapterstr) {
		this.chapterstr = chapterstr;
	}
	public List<Smmaintip> getTop() {
		return top;
	}
	public void setTop(List<Smmaintip> top) {
		this.top = top;
	}
	public List<Smliveroomjson> getLive() {
		return live;
	}
	public void setLive(List<Smliveroomjson> live) {
		this.live = live;
	}
	public List<SmCourseJson> getCourse() {
		return course;
	}
	public void setCourse(List<SmCourseJson> course) {
		this.course = course;
	}
	public String getTipstr() {
		return tipstr;
	}
	public void setTipstr(String tipstr) {
		this.tipstr = tipstr;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	public Integer getChaptersid() {
		return chaptersid;
	}
	public void setChaptersid(Integer chaptersid) {
		this.chaptersid = chaptersid;
	}
	public String getTipimg() {
		return tipimg;
	}
	public void setTipimg(String tipimg) {
		this.tipimg = tipimg;
	}
	
	/**
	 * A public field with a setter and no getter, so other code reads it directly by name.
	 */
	public List<SmAskQuestionJson> test;
	
	public void setTest(List<SmAskQuestionJson> test) {
		this.test = test;
	}

}
