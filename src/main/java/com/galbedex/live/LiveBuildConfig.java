/*
 * Build constants for the live module: package, channel, empty flavor and version, with DEBUG
 * false so guarded branches never run.
 */
package com.galbedex.live;

public final class LiveBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.galbedex.live";
  public static final String CHANNEL = "yansheng";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1104;
  public static final String VERSION_NAME = "6.8.2";
}
