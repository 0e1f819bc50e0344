/*
 * Build constants for the db module: package name, channel, empty flavor and version, with DEBUG
 * fixed at false.
 */
package com.galbedex.db;

public final class DbBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.galbedex.db";
  public static final String CHANNEL = "yansheng";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1104;
  public static final String VERSION_NAME = "6.8.2";
}
