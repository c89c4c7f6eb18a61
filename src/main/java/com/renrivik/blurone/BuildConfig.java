package com.renrivik.blurone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
