/*
 * Holds two strings, godurl and godimg, and ten Integer counters, all read-only; no counter is
 * derived from another here, so each holds exactly the value it was given.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmValue implements Serializable {

    private String godurl;
    private String godimg;
    /**
     * Every counter is an Integer and may be null, so unboxing one when it was never set, as in
     * int n = getPoint(), throws NullPointerException.
     */
    private Integer lookcount;
    private Integer totalpoint;
    private Integer hadusepoint;
    private Integer gzcount;
    private Integer mycount;
    private Integer progold;
    private Integer point;
    private Integer msgcount;
    private Integer msgusercount;
    private Integer msgquescount;

    public String getGodurl() {
        return godurl;
    }

    public String getGodimg() {
        return godimg;
    }

    public Integer getLookcount() {
        return lookcount;
    }

    public Integer getTotalpoint() {
        return totalpoint;
    }

    public Integer getHadusepoint() {
        return hadusepoint;
    }

    public Integer getGzcount() {
        return gzcount;
    }

    public Integer getMycount() {
        return mycount;
    }

    public Integer getProgold() {
        return progold;
    }

    public Integer getPoint() {
        return point;
    }

    public Integer getMsgcount() {
        return msgcount;
    }

    public Integer getMsgusercount() {
        return msgusercount;
    }

    public Integer getMsgquescount() {
        return msgquescount;
    }
}
