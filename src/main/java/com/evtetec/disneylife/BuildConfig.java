package com.evtetec.disneylife;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evtetec.disneylife_goo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 910;
  public static final String VERSION_NAME = "2.33.0";
  public static final boolean ENABLE_LOGS = false;
  public static final boolean IS_AMAZON = false;
  public static final String PURCHASE_KEY = "YOUR_PURCHASE_KEY";
  public static final String DRM_ID = "YOUR_DRM_ID";
  public static final int MULTIPLANE_ENGINE_VERSION = 0;
}
