/*
 * Holds one room record: ids, kind, status with two status texts, title, time, user name and head,
 * image, password, price and three counters. LiveItemAdapter shows imgurl, title, username,
 * totalnum and statusstr1, then serializes the whole object to JSON for the room screen, so every
 * field travels in that extra. Only status, the two status texts, gz and totalnum have setters, so
 * those are the only values callers can change after the object is filled.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class Smliveroomjson implements Serializable {

    private int id;
    private long uid;
    private int kind;
    /**
     * Integer rather than int, so it can be null when no value was filled; unboxing a null here
     * throws.
     */
    private Integer status;
    private String statusstr;
    private String statusstr1;
    private String title;
    private String time;
    private String username;
    private String userhead;
    private String imgurl;
    private String password;
    private String price;
    private Integer gz;
    private Integer gzcount;
    /**
     * Null means no count was filled; LiveItemAdapter shows that case as 0.
     */
    private Integer totalnum;

    public int getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public int getKind() {
        return kind;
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

    public String getStatusstr1() {
        return statusstr1;
    }

    public void setStatusstr1(String statusstr1) {
        this.statusstr1 = statusstr1;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getPassword() {
        return password;
    }

    public String getPrice() {
        return price;
    }

    public Integer getGz() {
        return gz;
    }

    public void setGz(Integer gz) {
        this.gz = gz;
    }

    public Integer getGzcount() {
        return gzcount;
    }

    public Integer getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(Integer totalnum) {
        this.totalnum = totalnum;
    }
}
