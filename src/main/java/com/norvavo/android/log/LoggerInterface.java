package com.norvavo.android.log;

/**
 * Sends log lines of the app to the session.
 */
public interface LoggerInterface {

    boolean isLoggable(String tag, int level);

    void putLog(String levelName, String tag, String msg, Throwable exc);
}
