package com.cylalix.p03.fillblank;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
