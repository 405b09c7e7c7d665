package com.norvavo.android;

/**
 * The library's logging facade for the host app; a line goes to the platform log.
 */
public final class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
