/*
 * Build-time constants for this module: the debug flag, application id, flavor, extra suffix, and
 * version code and name.
 */
package com.galbedex.thirdshare;

public final class ThirdShareBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbedex.thirdshare";
  public static final String FLAVOR = "yansheng";
  public static final String EXTRA_SUFFIX = "";
  public static final int VERSION_CODE = 1104;
  public static final String VERSION_NAME = "6.8.2";
}
