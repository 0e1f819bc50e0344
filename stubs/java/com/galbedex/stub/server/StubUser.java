/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * one account as the server keeps it. The serialised fields carry the names of the app's
 * UserSystem, so Gson writes the JSON the app parses; the transient ones (password, device id,
 * third-party login name, IM token) stay on the server.
 */
package com.galbedex.stub.server;

public final class StubUser {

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
    String frameOfMind;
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

    /** what the app counts as a completed profile (InitDataActivity.checkIsPerfectInfo) */
    boolean isProfileComplete() {
        return notEmpty(birthday) && notEmpty(city) && notEmpty(email) && notEmpty(userHeadUrl)
                && notEmpty(telephone) && telephone.trim().matches("\\d+");
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
