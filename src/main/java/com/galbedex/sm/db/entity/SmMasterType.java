/*
 * Describes one entry with the integer ids id, stid and dstid, a kind, title and content text,
 * price data, a count and two image urls. Only kind, content, price and pristr have setters, so
 * callers can adjust those four while the rest keep the values they were given.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmMasterType implements Serializable {

    private int id;
    private int stid;
    private int dstid;
    private int kind;
    private String title;
    private String content;
    /**
     * price is an Integer and may be null, unlike the int fields here, which default to 0.
     * setPrice and setPristr are independent, so changing one leaves the other as it was.
     */
    private Integer price;
    private String pristr;
    private int count;
    private String imgurl;
    private String bigimg;

    public int getId() {
        return id;
    }

    public int getStid() {
        return stid;
    }

    public int getDstid() {
        return dstid;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getPristr() {
        return pristr;
    }

    public void setPristr(String pristr) {
        this.pristr = pristr;
    }

    public int getCount() {
        return count;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getBigimg() {
        return bigimg;
    }
}
