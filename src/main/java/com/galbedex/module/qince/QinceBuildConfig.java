/*
 * Build constants for the qince module, covering package, channel, empty flavor and version; DEBUG
 * is false.
 */
package com.galbedex.module.qince;

public final class QinceBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.galbedex.module.qince";
  public static final String CHANNEL = "yansheng";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1104;
  public static final String VERSION_NAME = "6.8.2";
}
