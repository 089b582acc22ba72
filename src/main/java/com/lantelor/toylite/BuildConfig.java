package com.lantelor.toylite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.lantelor.toylite";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "yingyongbao";
  public final static int VERSION_CODE = 4000;
  public final static String VERSION_NAME = "4.0.0";
  // Fields from build type: release
  public final static boolean LOG_DEBUG = false;
}
