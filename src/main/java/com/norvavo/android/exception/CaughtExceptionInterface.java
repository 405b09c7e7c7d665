package com.norvavo.android.exception;

/**
 * Reports an exception the app caught itself.
 */
public interface CaughtExceptionInterface {

    void reportCrash(Throwable ex);
}
