/*
 * Plain mutable record for one question: two user ids, several names, order id, status, price,
 * type, content and profile details. Getters and setters do not pair up. masterheadurl, sex,
 * phonenum, photos and stid can only be set. id, askusername, isassess, bgcolor and createtime can
 * only be read.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.Date;

public class MasterQuestion implements Serializable {

    /**
     * Boxed and without a setter, so it stays null unless filled from outside the class.
     */
    private Integer id;
    private long userid;
    private String masterheadurl;
    private long mUserid;
    private String username;
    private String askusername;
    private String mastername;
    private String orderid;
    /**
     * status, price, isassess and stid are boxed Integers: each is null when unset, and unboxing a
     * null into an int throws a NullPointerException.
     */
    private Integer status;
    private Integer price;
    private Integer isassess;
    private Integer stid;
    private String typename;
    private String typeimg;
    private String content;
    private String bgcolor;
    /**
     * getCreatetime hands out this Date object itself, so a caller that changes the returned Date
     * changes the stored time.
     */
    private Date createtime;
    private String birthday;
    private String incunabulum;
    /**
     * A primitive int here, while MasterQuestionJson stores sex as a String.
     */
    private int sex;
    private String phonenum;
    private String photos;

    public Integer getId() {
        return id;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public void setMasterheadurl(String masterheadurl) {
        this.masterheadurl = masterheadurl;
    }

    /**
     * Returns 0 when never set, since the field is a primitive long.
     */
    public long getmUserid() {
        return mUserid;
    }

    public void setmUserid(long mUserid) {
        this.mUserid = mUserid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAskusername() {
        return askusername;
    }

    public String getMastername() {
        return mastername;
    }

    public void setMastername(String mastername) {
        this.mastername = mastername;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getIsassess() {
        return isassess;
    }

    public void setStid(Integer stid) {
        this.stid = stid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTypeimg() {
        return typeimg;
    }

    public void setTypeimg(String typeimg) {
        this.typeimg = typeimg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIncunabulum() {
        return incunabulum;
    }

    public void setIncunabulum(String incunabulum) {
        this.incunabulum = incunabulum;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }
}
