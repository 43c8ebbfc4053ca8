package com.brarerio.airfight.Main;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
