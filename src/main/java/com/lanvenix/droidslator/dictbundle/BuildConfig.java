package com.lanvenix.droidslator.dictbundle;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanvenix.droidslator.dictbundle";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.8";
  public static final int VERSION_CODE = 179;
}
