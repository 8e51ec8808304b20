package com.netease.ntunisdk.touni;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.netease.ntunisdk.touni";
  public static final String BUILD_TYPE = "release";
}
