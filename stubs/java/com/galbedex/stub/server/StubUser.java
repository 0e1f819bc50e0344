/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * one account as the server keeps it. The serialised fields carry the names of the app's
 * UserSystem, so Gson writes the JSON the app parses; the transient ones (password, device id,
 * third-party login name, IM token) stay on the server.
 */
package com.galbedex.stub.server;

import java.util.ArrayList;
import java.util.List;

public final class StubUser {
    /** what a thank-you or gift received is kept as (the master's reward count counts these) */
    static final String REWARD_RECEIVED = "收到打赏";

    /** one change of the gold balance: when (ms), what for, the gold (negative when spent), 1 for pro-gold */
    static final class GoldChange {
        long time;
        String msg;
        long gold;
        int type;
    }

    long userId;
    String userName;
    String userHeadUrl;
    String loginName;
    String telephone;
    String email;
    int sex;
    String birthday;
    String city;
    String constellation;
    /** the signature, empty until the user sets one */
    String frameOfMind = "";
    String note;
    String photos;
    String getuiId;
    double latitude;
    double longitude;
    int perfectInfo;
    int appraiseType;
    /** a master's status: 0 online, 1 busy, 2 offline */
    int online;
    /** a master's one-time (trial) reading switch: 1 on */
    int trial;
    int userLevel;
    int point;
    int progold;
    long userPoints;
    long totalPoints;
    long hadUsePoints;
    int lookCount;
    int fssl;
    int hssl;

    /** as the app sends it (the MD5 text of the password) */
    transient String password;
    /** the device id one-key login and the first launch log in with */
    transient String deviceId;
    /** the platform account id third-party login logs in with */
    transient String thirdName;
    transient String imToken;
    transient boolean perfectInfoRewarded;
    /** the gold balance's changes, oldest first */
    transient final List<GoldChange> goldChanges = new ArrayList<>();

    StubUser(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    /** gold balance (the app's userPoints) */
    public long getUserPoints() {
        return userPoints;
    }

    /** keeps a change just made to the gold balance, with its time */
    void goldChanged(String msg, long gold, int type) {
        GoldChange c = new GoldChange();
        c.time = System.currentTimeMillis();
        c.msg = msg;
        c.gold = gold;
        c.type = type;
        goldChanges.add(c);
    }

    /** what the app counts as a completed profile (InitDataActivity.checkIsPerfectInfo) */
    boolean isProfileComplete() {
        return notEmpty(birthday) && notEmpty(city) && notEmpty(email) && notEmpty(userHeadUrl)
                && notEmpty(telephone) && telephone.trim().matches("\\d+");
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
