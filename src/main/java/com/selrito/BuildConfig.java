package com.selrito;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
