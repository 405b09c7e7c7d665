package com.belvelix.imationlink;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
