package com.lanbetec.ssb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
