package com.norvavo.android;

import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.Logger;
import com.norvavo.android.log.LoggerInterface;

/**
 * The library's logging facade for the host app; a line goes to the platform log and, while a
 * session takes log lines at that level, to the session as well. It never throws.
 */
public final class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        toSession(Logger.INFO, tag, msg);
    }

    private static void toSession(int level, String tag, String msg) {
        if (Applause.getClient() == null) {
            return;
        }
        try {
            LoggerInterface logger = AppInjector.getInstance(LoggerInterface.class);
            if (logger.isLoggable(tag, level)) {
                logger.putLog(Logger.mapLogLevelToString(level), tag, msg, null);
            }
        } catch (RuntimeException e) {
            // e.g. a logging level from the service that is not known here
        }
    }
}
