/*
 * Build constants for the fentenix_plugin module, giving its package name, channel, empty flavor
 * and version numbers; DEBUG is false throughout.
 */
package com.galbedex.fentenix_plugin;

public final class FentenixPluginBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.galbedex.fentenix_plugin";
  public static final String CHANNEL = "yansheng";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1104;
  public static final String VERSION_NAME = "6.8.2";
}
