package com.pi.sidequest;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pi.sidequest";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "3.0.0";
  public static final String GIT_HASH = "";
  public static final String SERVER = "https://app-server.example/";
  public static final String BUGSNAG_ENVIRONMENT = "production";
  public static final String BRANCH_NAME = "";
}
