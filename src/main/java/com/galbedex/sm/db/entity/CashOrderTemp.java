/*
 * Read-only record of six values, with getters only.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class CashOrderTemp implements Serializable {

    /**
     * Boxed, so a missing value reads back as null rather than 0; unboxing that null into a long
     * throws a NullPointerException.
     */
    private Long createtime;
    private int cashmoney;
    private int consumegold;
    private String ordernumber;
    private int sparegold;
    private int status;

    public Long getCreatetime() {
        return createtime;
    }

    public int getCashmoney() {
        return cashmoney;
    }

    public int getConsumegold() {
        return consumegold;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public int getSparegold() {
        return sparegold;
    }

    public int getStatus() {
        return status;
    }
}
