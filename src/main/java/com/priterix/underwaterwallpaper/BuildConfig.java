package com.priterix.underwaterwallpaper;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
