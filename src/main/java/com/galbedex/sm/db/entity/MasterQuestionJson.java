/*
 * Record for one question with its order, both users, master details and three doubles. status is
 * the only field with a setter, so it is the only value that can change in place after loading.
 * Unlike MasterQuestion, createtime and sex are strings here, and the price is split into
 * priceinteger and ordergold.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class MasterQuestionJson implements Serializable {

    /**
     * Ids are primitives, so any that is never filled reads as 0, not null.
     */
    private int id;
    private long uid;
    private long masteruid;
    private int stid;
    private String orderid;
    private int status;
    private String orderstatus;
    private int isassess;
    private String username;
    private String askusername;
    private String userheadurl;
    private String mastername;
    private String masterhead;
    private String mastertype;
    /**
     * Price appears twice: priceinteger as an int and ordergold as text; nothing here keeps the
     * two in agreement.
     */
    private int priceinteger;
    private String ordergold;
    /**
     * Held as text, not a Date, so any parsing or formatting falls to callers.
     */
    private String createtime;
    private String sex;
    private String birthday;
    private String addr;
    private String content;
    private String quesphotos;
    private String photos;
    private String macontent;
    /**
     * hylv, jllv and zqlv are doubles that read 0.0 when unset.
     */
    private double hylv;
    private double jllv;
    private double zqlv;

    public int getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public long getMasteruid() {
        return masteruid;
    }

    public int getStid() {
        return stid;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Lets a loaded instance change status without a new copy; orderstatus is not updated along
     * with it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public int getIsassess() {
        return isassess;
    }

    public String getUsername() {
        return username;
    }

    public String getAskusername() {
        return askusername;
    }

    public String getUserheadurl() {
        return userheadurl;
    }

    public String getMastername() {
        return mastername;
    }

    public String getMasterhead() {
        return masterhead;
    }

    public String getMastertype() {
        return mastertype;
    }

    public int getPriceinteger() {
        return priceinteger;
    }

    public String getOrdergold() {
        return ordergold;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddr() {
        return addr;
    }

    public String getContent() {
        return content;
    }

    public String getQuesphotos() {
        return quesphotos;
    }

    public String getPhotos() {
        return photos;
    }

    public String getMacontent() {
        return macontent;
    }

    public double getHylv() {
        return hylv;
    }

    public double getJllv() {
        return jllv;
    }

    public double getZqlv() {
        return zqlv;
    }
}
