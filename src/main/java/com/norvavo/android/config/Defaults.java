package com.norvavo.android.config;

/**
 * Library-wide switches with their default values.
 */
public enum Defaults {
    /**
     * Whether the library writes its own diagnostics to logcat.
     */
    CLIENT_LOGGING(true);

    private volatile boolean value;

    Defaults(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
