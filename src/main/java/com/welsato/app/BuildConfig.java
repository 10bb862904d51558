package com.welsato.app;

public final class BuildConfig {
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "44434130323032";
  public static final String APPLICATION_ID = "com.welsato.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "1.0.5";
  public static final boolean DEBUG = false;
}
