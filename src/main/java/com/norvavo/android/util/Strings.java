package com.norvavo.android.util;

import java.util.UUID;

public final class Strings {

    private Strings() {
    }

    /**
     * A unique token that is safe in file names: 32 hex digits.
     */
    public static String randomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
