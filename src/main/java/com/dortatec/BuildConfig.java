package com.dortatec;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
