package com.mirivan.blazeobstacle_google;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
