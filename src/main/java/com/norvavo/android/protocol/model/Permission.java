package com.norvavo.android.protocol.model;

/**
 * What the service allows a build: everything, no logging, or nothing at all.
 */
public enum Permission {
    FULL, DONT_LOG, NONE;

    /**
     * An empty or unknown value gives FULL.
     */
    public static Permission fromString(String value) {
        for (Permission p : values()) {
            if (p.name().equals(value)) {
                return p;
            }
        }
        return FULL;
    }
}
