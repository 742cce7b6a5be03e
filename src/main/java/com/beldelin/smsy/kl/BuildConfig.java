package com.beldelin.smsy.kl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pritatro.msxycnhy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "g7_haoyou";
  public static final int VERSION_CODE = 1749733535;
  public static final String VERSION_NAME = "1.103.061221";
}
