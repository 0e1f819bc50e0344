/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize): the share
 * settings the app hands to UMShareAPI. The stand-in keeps them; with no platform apps to call,
 * none of them changes what it answers.
 */
package com.umeng.socialize;

public class UMShareConfig {
    /** Weibo authorises through its installed app; any other value means through a web page. */
    public static final int AUTH_TYPE_SSO = 1;

    private boolean needAuthOnGetUserInfo = true;
    private boolean openShareEditActivity;
    private int sinaAuthType = AUTH_TYPE_SSO;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
    }

    public void isOpenShareEditActivity(boolean open) {
        this.openShareEditActivity = open;
    }

    public void setSinaAuthType(int authType) {
        this.sinaAuthType = authType;
    }

    @Override
    public String toString() {
        return "UMShareConfig{needAuthOnGetUserInfo=" + needAuthOnGetUserInfo
                + ", openShareEditActivity=" + openShareEditActivity + ", sinaAuthType=" + sinaAuthType + "}";
    }
}
