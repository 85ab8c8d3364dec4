package com.selsalor.tools.xHomeBar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.selsalor.tools.xHomeBar";
}
