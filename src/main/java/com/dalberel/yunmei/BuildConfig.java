package com.dalberel.yunmei;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
