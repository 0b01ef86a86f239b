package com.cr.hindiringtones;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
