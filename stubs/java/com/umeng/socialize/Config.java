/*
 * Plain stand-in for the unserved Umeng share and sign-in SDK (com.umeng.socialize): its debug
 * switch; when on, the stand-in logs each authorisation and share.
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
