package com.getui.sm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.getui.sm";
  public static final String BUILD_TYPE = "yansheng";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1104;
  public static final String VERSION_NAME = "6.8.2";
}
