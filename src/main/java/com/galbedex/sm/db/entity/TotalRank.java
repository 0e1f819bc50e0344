/*
 * Read-only ranking entry for one user: id, name, head url, two text fields, a url, several int
 * counts and flags, a trial image and total points. There are no setters, so the values are fixed
 * once filled.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class TotalRank implements Serializable {

    private long appuserId;
    private String firstname;
    private String userHeadUrl;
    private String frameOfMind;
    private String goodOdds;
    private String url;
    private int answercount;
    private int cnts;
    private int fsnum;
    private int online;
    /**
     * qc_price is an int, unlike the string price in Smliveroomjson, so it can be compared without
     * parsing.
     */
    private int qc_price;
    private int trial;
    private String trialimg;
    /**
     * A long, like UserSystem's totalPoints, so large totals do not overflow int's limit of
     * 2,147,483,647.
     */
    private long totalPoints;

    public long getAppuserId() {
        return appuserId;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public String getFrameOfMind() {
        return frameOfMind;
    }

    public String getGoodOdds() {
        return goodOdds;
    }

    public String getUrl() {
        return url;
    }

    public int getAnswercount() {
        return answercount;
    }

    public int getCnts() {
        return cnts;
    }

    public int getFsnum() {
        return fsnum;
    }

    public int getOnline() {
        return online;
    }

    public int getQc_price() {
        return qc_price;
    }

    public int getTrial() {
        return trial;
    }

    public String getTrialimg() {
        return trialimg;
    }

    public long getTotalPoints() {
        return totalPoints;
    }
}
