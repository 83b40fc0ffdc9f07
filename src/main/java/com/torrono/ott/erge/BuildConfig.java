package com.torrono.ott.erge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
