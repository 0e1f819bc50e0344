/*
 * Collects the values used for a share: an Integer qid, an int mode, text, urls, tips, two type
 * fields and an in-memory Bitmap. Most fields have both a getter and a setter; tips and sharetype
 * are read-only.
 */
package com.galbedex.sm.db.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SmShare implements Serializable {

    private Integer qid;
    private int shareMode;
    private String title;
    private String content;
    private String url;
    private String imgurl;
    private String tips;
    /**
     * sharetype, a String, and shareType, an Integer array, are separate fields whose names differ
     * only in case. getShareType returns the array reference itself, so changes made to that array
     * show up in this object.
     */
    private String sharetype;
    private Integer[] shareType;
    /**
     * This field is transient because Bitmap does not implement Serializable, so without the
     * keyword Java serialization of this object would fail. After deserialization the field is
     * null and must be set again.
     */
    private transient Bitmap shareBitmap;

    public Integer getQid() {
        return qid;
    }

    public void setQid(Integer qid) {
        this.qid = qid;
    }

    public int getShareMode() {
        return shareMode;
    }

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTips() {
        return tips;
    }

    public String getSharetype() {
        return sharetype;
    }

    public Integer[] getShareType() {
        return shareType;
    }

    public void setShareType(Integer[] shareType) {
        this.shareType = shareType;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }
}
