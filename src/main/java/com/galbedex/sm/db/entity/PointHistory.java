/*
 * Read-only entry of five values. gold and type are ints that read 0 when unset, while dates, msg
 * and shareds are strings that may be null.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class PointHistory implements Serializable {

    private String dates;
    private int gold;
    private String msg;
    private String shareds;
    private int type;

    public String getDates() {
        return dates;
    }

    public int getGold() {
        return gold;
    }

    public String getMsg() {
        return msg;
    }

    public String getShareds() {
        return shareds;
    }

    public int getType() {
        return type;
    }
}
