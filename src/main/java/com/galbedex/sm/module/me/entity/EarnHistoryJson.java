/*
 * One income row, also used for the share address. It holds the user's name and head picture,
 * income, total income, time, dis_url and orc_url, all as text, with getters only.
 */
package com.galbedex.sm.module.me.entity;

import java.io.Serializable;

public class EarnHistoryJson implements Serializable {

    private String username;
    private String userHead;
    private String income;
    private String incomeTotal;
    private String time;
    private String dis_url;
    private String orc_url;

    public String getUsername() {
        return username;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getIncome() {
        return income;
    }

    public String getIncomeTotal() {
        return incomeTotal;
    }

    public String getTime() {
        return time;
    }

    public String getDis_url() {
        return dis_url;
    }

    public String getOrc_url() {
        return orc_url;
    }
}
