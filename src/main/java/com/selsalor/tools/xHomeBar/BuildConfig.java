package com.selsalor.tools.xHomeBar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
