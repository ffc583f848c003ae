package com.dratavan;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
