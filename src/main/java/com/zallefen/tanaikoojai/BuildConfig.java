package com.zallefen.tanaikoojai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
