package com.norvavo.android.variant;

/**
 * Build constants of the library.
 */
public final class Constants {

    /**
     * Size in characters at which a packet file is closed and a new one started.
     */
    public static final int MAX_MESSAGES_SIZE = 64 * 1024;

    private Constants() {
    }
}
