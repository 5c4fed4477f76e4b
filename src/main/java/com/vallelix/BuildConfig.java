package com.vallelix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dating.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "datingGoogle";
  public static final int VERSION_CODE = 51157;
  public static final String VERSION_NAME = "7.26.0";
  public static final String FLAVOR_product = "dating";
  public static final String FLAVOR_market = "google";
}
