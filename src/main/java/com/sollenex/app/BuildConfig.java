package com.sollenex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.sollenex.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1106101;
  public static final String VERSION_NAME = "1.19.63";
  public static final boolean IS_PLAY_BUILD = false;
}
