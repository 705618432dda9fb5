package org.pelnolia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.pelnolia.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 96;
  public static final String VERSION_NAME = "1.11.5";
  public static final String DOMAIN = "hospital-app.example";
  public static final String HOST = "https://hospital-app.example/api";
}
