/*
 * A read-only holder for the income summary: three money amounts kept as text, which
 * EarnMoneyActivity shows as 0.00 when empty, plus the invite count.
 */
package com.galbedex.sm.module.me.entity;

import java.io.Serializable;

/**
 * 推广收入统计：今日收入、累计收入、可提现余额（元，文本）和邀请人数
 */
public class EarnIncomeJson implements Serializable {

    private String todayIncome;
    private String totalIncome;
    private String surplus;
    private int inviteNum;

    public String getTodayIncome() {
        return todayIncome;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public String getSurplus() {
        return surplus;
    }

    public int getInviteNum() {
        return inviteNum;
    }
}
