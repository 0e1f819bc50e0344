/*
 * One feed item: author id, name, head and kind, text, time, tag, links, photo and video urls, a
 * test flag, and focus, like and reply counts, plus parsed photo and test lists. SocialMainJson
 * holds a list of these. Only focus, the like and reply counts and the two lists have setters, so
 * those are what a screen can update in place, while the rest stay as filled.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SocialJson implements Serializable {

    private int id;
    private long uid;
    private String username;
    private String userhead;
    private int userKind;
    private String content;
    private String createtime;
    private String tag;
    private String url;
    /**
     * photourls is a single string while photos holds a list; the class does not convert between
     * them, so changing one leaves the other as it was.
     */
    private String photourls;
    private String videourl;
    private int istest;
    /**
     * Plain int, so a value that was never filled reads as 0.
     */
    private int focus;
    private int likecount;
    private int replycount;
    /**
     * Null until set or filled, so callers that iterate it should check for null first.
     */
    private List<SmPhotoJson> photos;
    private List<SmThirdTest> smThirdTests;

    public int getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public int getUserKind() {
        return userKind;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getPhotourls() {
        return photourls;
    }

    public String getVideourl() {
        return videourl;
    }

    public int getIstest() {
        return istest;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public int getReplycount() {
        return replycount;
    }

    public void setReplycount(int replycount) {
        this.replycount = replycount;
    }

    public List<SmPhotoJson> getPhotos() {
        return photos;
    }

    public void setPhotos(List<SmPhotoJson> photos) {
        this.photos = photos;
    }

    public List<SmThirdTest> getSmThirdTests() {
        return smThirdTests;
    }

    public void setSmThirdTests(List<SmThirdTest> smThirdTests) {
        this.smThirdTests = smThirdTests;
    }
}
