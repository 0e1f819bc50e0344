/*
 * Holds one reply together with the question it belongs to. It has reply fields such as name,
 * content, voiceurl, photourl and pagegoto, question fields prefixed with ques plus qid, and a
 * list of nested SmMessageSubReplyJson entries. Only status can be changed; every other field is
 * read through a getter.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SmMessageReplyJson implements Serializable {

    private int mid;
    private int status;
    /**
     * uid is a String here, unlike the long uid in SmMessage, so comparing the two needs a
     * conversion.
     */
    private String uid;
    private String name;
    private String userhead;
    private String time;
    private String content;
    private String voiceurl;
    private String photourl;
    private String pagegoto;
    private String parentsId;
    private String smAskReplyId;
    private String qid;
    private String questitle;
    private String questime;
    private String quescontent;
    private String quesphoto;
    private String queshide;
    /**
     * Nested replies form one flat level, because SmMessageSubReplyJson carries no list of its
     * own.
     */
    private List<SmMessageSubReplyJson> list;

    public int getMid() {
        return mid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getVoiceurl() {
        return voiceurl;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPagegoto() {
        return pagegoto;
    }

    public String getParentsId() {
        return parentsId;
    }

    public String getSmAskReplyId() {
        return smAskReplyId;
    }

    public String getQid() {
        return qid;
    }

    public String getQuestitle() {
        return questitle;
    }

    public String getQuestime() {
        return questime;
    }

    public String getQuescontent() {
        return quescontent;
    }

    public String getQuesphoto() {
        return quesphoto;
    }

    public String getQueshide() {
        return queshide;
    }

    public List<SmMessageSubReplyJson> getList() {
        return list;
    }
}
