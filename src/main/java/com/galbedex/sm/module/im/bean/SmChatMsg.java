/*
 * Holds one chat message and is Serializable. It has only getters, for the two user ids uid and
 * muid, the sender's name and head url, kind and objname, the text, the two image fields, voice
 * data with its length, and the creation time both as a Date and as text.
 */
package com.galbedex.sm.module.im.bean;

import java.io.Serializable;
import java.util.Date;

public class SmChatMsg implements Serializable {

    /**
     * id, kind and voicelength are boxed Integers and may be null, while uid and muid are
     * primitive longs and default to 0.
     */
    private Integer id;
    private long uid;
    private long muid;
    private String username;
    private String headurl;
    private Integer kind;
    private String objname;
    private String content;
    private String img;
    private String simg;
    private String voicedata;
    private Integer voicelength;
    private Date createtime;
    private String createtimestr;

    public Integer getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public long getMuid() {
        return muid;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadurl() {
        return headurl;
    }

    public Integer getKind() {
        return kind;
    }

    public String getObjname() {
        return objname;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getSimg() {
        return simg;
    }

    public String getVoicedata() {
        return voicedata;
    }

    public Integer getVoicelength() {
        return voicelength;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public String getCreatetimestr() {
        return createtimestr;
    }
}
