/*
 * Holds one course record: text and number fields plus three nested lists (chapters, further
 * courses of this same type, and replies), so one instance can carry a tree of courses. Every
 * field except collection can only be read through a getter, so collection is the one value
 * callers can change.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SmCourseJson implements Serializable {

    private int sid;
    private String title;
    private String content;
    private String imgurl;
    private String iconurl;
    private String createtime;
    /**
     * count, price, progresss and replycount are wrapper types and stay null when never set, so
     * unboxing one into a primitive throws NullPointerException. sid is an int and defaults to 0
     * instead.
     */
    private Integer count;
    private String buy;
    private String collection;
    private Double price;
    private Integer progresss;
    private String progressstr;
    private Integer replycount;
    private String shareimg;
    private String shareurl;
    private String sharetitle;
    private String sharecontent;
    private List<SmCourseChapterJson> chapterlist;
    /**
     * This list nests the same type, so a course can hold other courses, each with its own
     * chapter, course and reply lists.
     */
    private List<SmCourseJson> courselist;
    private List<SmCourseReplyJson> replylist;

    public int getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public Integer getCount() {
        return count;
    }

    public String getBuy() {
        return buy;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getProgresss() {
        return progresss;
    }

    public String getProgressstr() {
        return progressstr;
    }

    public Integer getReplycount() {
        return replycount;
    }

    public String getShareimg() {
        return shareimg;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public String getSharecontent() {
        return sharecontent;
    }

    public List<SmCourseChapterJson> getChapterlist() {
        return chapterlist;
    }

    public List<SmCourseJson> getCourselist() {
        return courselist;
    }

    public List<SmCourseReplyJson> getReplylist() {
        return replylist;
    }
}
