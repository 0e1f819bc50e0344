/*
 * Record for one chapter. Most fields are read-only, while status, statusstr, downloadState and
 * downloadUrl have setters, so an instance can be changed in place after loading.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmCourseChapterJson implements Serializable {

    /**
     * scid, status and price are boxed, so each may be null; unboxing a null into a primitive
     * throws.
     */
    private Integer scid;
    private int kind;
    private String title;
    private String createtime;
    private String count;
    private Integer status;
    /**
     * setStatus does not touch statusstr, so a caller changing one must also set the other to keep
     * them matching.
     */
    private String statusstr;
    private String iconurl;
    private String docurl;
    /**
     * A long, so values past Integer.MAX_VALUE (2147483647) still fit.
     */
    private long doclength;
    private Double price;
    /**
     * Primitive int, 0 until setDownloadState is called.
     */
    private int downloadState;
    private String downloadUrl;

    public Integer getScid() {
        return scid;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getCount() {
        return count;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusstr() {
        return statusstr;
    }

    public void setStatusstr(String statusstr) {
        this.statusstr = statusstr;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getDocurl() {
        return docurl;
    }

    public long getDoclength() {
        return doclength;
    }

    public Double getPrice() {
        return price;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
