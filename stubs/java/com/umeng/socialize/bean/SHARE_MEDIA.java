/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize): the platforms
 * the app shares to or signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    SMS
}
