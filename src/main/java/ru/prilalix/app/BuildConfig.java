package ru.prilalix.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.prilalix.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 2026080234;
  public static final String VERSION_NAME = "1.0.6";
  public static final String PUSH_PROVIDER = "FCM";
  public static final String STORE_CHANNEL = "GOOGLE";
  public static final String RUSTORE_PROJECT_ID = "";
}
