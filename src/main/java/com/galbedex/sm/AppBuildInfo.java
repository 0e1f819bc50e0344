/*
 * Compile-time build constants: a debug flag, package and channel names, and the version code and
 * name.
 */
package com.galbedex.sm;

public final class AppBuildInfo {

    public static final boolean debug = false;

    public static final String packageName = "com.galbedex.sm3";

    public static final String channelName = "yansheng";

    public static final String baiduChannelName = "sm3_baidu";

    public static final int versionCode = 1153;

    public static final String versionName = "2.6.3";
}
