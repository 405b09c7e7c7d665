/*
 * Forwards log calls to android.util.Log only while the Defaults.CLIENT_LOGGING flag is on. The
 * class is a static facade: each public method takes the same arguments as the matching Log
 * method, checks the flag, and either passes them on or drops the message. The private constructor
 * keeps it from being instantiated.
 */
package com.norvavo.android.log;

import android.util.Log;

import com.norvavo.android.config.Defaults;

public final class LibLog {

    private LibLog() {
        // private constructor to make sure LibLog shall never be instantiated
    }

    public static void v(String tag, String msg, Throwable tr) {
        // The flag is read again on every call, so changing it at runtime affects the next
        // message. When it is false, the message and throwable never reach Log. All ten methods
        // follow this same pattern.
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.v(tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.d(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.i(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.w(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.e(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (Defaults.CLIENT_LOGGING.getValue()) {
            Log.e(tag, msg);
        }
    }
}
