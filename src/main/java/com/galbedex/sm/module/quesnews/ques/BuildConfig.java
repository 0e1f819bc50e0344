package com.galbedex.sm.module.quesnews.ques;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbedex.sm.module.quesnews.ques";
  public static final String BUILD_TYPE = "yansheng";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1104;
  public static final String VERSION_NAME = "6.8.2";
}
