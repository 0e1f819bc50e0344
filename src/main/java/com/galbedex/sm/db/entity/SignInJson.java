/*
 * Read-only. gold and point are longs, unlike the int counters, and the task list is returned as
 * stored and may be null.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 签到信息：本周期连续签到天数（0..7）、今天是否已签、用户的金币与积分，以及任务列表
 */
public class SignInJson implements Serializable {

    /**
     * Primitive, so an absent value reads 0.
     */
    private int days;
    private int signed;
    private long gold;
    private long point;
    private List<SmTaskJson> tasks;

    public int getDays() {
        return days;
    }

    /** 1 when today is already signed */
    public int getSigned() {
        return signed;
    }

    public long getGold() {
        return gold;
    }

    public long getPoint() {
        return point;
    }

    public List<SmTaskJson> getTasks() {
        return tasks;
    }
}
