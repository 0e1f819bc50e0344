/*
 * Holds one message: ids, a kind, a uid, a status, a title and content, several urls, a creation
 * time, tips and replyvoice. Only id and status are writable, so a caller can change those two
 * while the remaining fields keep the values they were given.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmMessage implements Serializable {

    /**
     * id, mid and kind are Integer and may be null, so compare them with equals or check for null
     * before unboxing. uid and status are primitives that default to 0.
     */
    private Integer id;
    private Integer mid;
    private Integer kind;
    private long uid;
    private int status;
    private String title;
    private String content;
    private String contenturl;
    private String weburl;
    private String imgurl;
    private String createtime;
    private String tips;
    private String replyvoice;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMid() {
        return mid;
    }

    public Integer getKind() {
        return kind;
    }

    public long getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContenturl() {
        return contenturl;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getTips() {
        return tips;
    }

    public String getReplyvoice() {
        return replyvoice;
    }
}
