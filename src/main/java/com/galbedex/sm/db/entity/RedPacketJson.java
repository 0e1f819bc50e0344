/*
 * Read-only page data. money stays a string and signed an int, so callers parse the one and
 * compare the other as a number.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 红包页数据：红包余额（元，文本）、本周期连续签到天数、今天是否已签、一页红包记录
 */
public class RedPacketJson implements Serializable {

    private String money;
    private int days;
    private int signed;
    /**
     * Returned as stored, so it is null when no list was supplied.
     */
    private List<RedHistoryJson> list;

    public String getMoney() {
        return money;
    }

    public int getDays() {
        return days;
    }

    public int getSigned() {
        return signed;
    }

    public List<RedHistoryJson> getList() {
        return list;
    }
}
