/*
 * Holds one reply with ids, fusername, fuserhead and tusername, content, a creation time, a like
 * count, istest and userKind, plus two lists of replies of this same type, so replies can nest to
 * any depth. Only displayReplylist can be set after the object is built.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SmUserDynamicsReplyJson implements Serializable {

    private int id;
    /**
     * did, fid and likecount are wrapper types and may be null, while id, tid, istest and userKind
     * are primitives that default to 0.
     */
    private Integer did;
    private Long fid;
    private long tid;
    private String fusername;
    private String fuserhead;
    private String tusername;
    private String content;
    private String createtime;
    private Integer likecount;
    private int istest;
    private int userKind;
    private List<SmUserDynamicsReplyJson> replylist;
    /**
     * This list is separate from replylist and settable, so a caller can store a different list
     * here without changing replylist.
     */
    private List<SmUserDynamicsReplyJson> displayReplylist;

    public int getId() {
        return id;
    }

    public Integer getDid() {
        return did;
    }

    public Long getFid() {
        return fid;
    }

    public long getTid() {
        return tid;
    }

    public String getFusername() {
        return fusername;
    }

    public String getFuserhead() {
        return fuserhead;
    }

    public String getTusername() {
        return tusername;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public Integer getLikecount() {
        return likecount;
    }

    public int getIstest() {
        return istest;
    }

    public int getUserKind() {
        return userKind;
    }

    public List<SmUserDynamicsReplyJson> getReplylist() {
        return replylist;
    }

    public List<SmUserDynamicsReplyJson> getDisplayReplylist() {
        return displayReplylist;
    }

    public void setDisplayReplylist(List<SmUserDynamicsReplyJson> displayReplylist) {
        this.displayReplylist = displayReplylist;
    }
}
