package com.belrerel.wendys;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
