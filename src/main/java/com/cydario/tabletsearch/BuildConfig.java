package com.cydario.tabletsearch;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
