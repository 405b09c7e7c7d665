/*
 * Adapts level-based log calls into entries stored through the global client. isLoggable decides
 * whether a level passes the active session's configured minimum. putLog normalises the tag,
 * message and any exception, then log stamps the entry with the current time and hands it to the
 * client's putLog. If there is no client, every path quietly does nothing: isLoggable returns
 * false and log drops the entry.
 */
package com.norvavo.android.log;

import com.norvavo.android.Applause;
import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.session.Session;
import com.norvavo.android.util.Common;

public class Logger implements LoggerInterface  {

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    static final String APPLAUSE_PACKAGE_NAME = "com.norvavo.android";

    /**
     * Returns true only when a client, its active session, a mapped level name and the session
     * configuration are all non-null, and the level reaches getMinLogLevel. Any missing link
     * returns false. For example, level 9 maps to null and so is never loggable.
     */
    @Override
    public boolean isLoggable(String tag, int level) {
        boolean logable = false;
        AbstractClient client = Applause.getClient();

        if (client != null) {
            Session session = client.getActiveSession();

            if (session != null) {
                String levelName = mapLogLevelToString(level);
                if (levelName != null) {
                    ConditionFilters config = session.getConfiguration();
                    if (config != null) {
                        logable = ConditionFilters.isLevelAtLeast(levelName, config.getMinLogLevel());
                    }
                }
            }
        }
        return logable;
    }

    @Override
    public void putLog(String levelName, String tag, String msg, Throwable exc) {
        // An exception with a non-empty message replaces msg entirely: the text becomes the class
        // name, a colon and the message, with DebugInfo built from the throwable. An exception
        // without a message is dropped, and no DebugInfo is sent.
        if (exc == null || exc.getMessage() == null || exc.getMessage().length() == 0) {
            log(ensure(levelName), ensure(tag), ensure(msg), null);
        } else {
            String message = exc.getClass().getName() + ": " + exc.getMessage();
            DebugInfo debugInfo = DebugInfo.fromThrowable(exc);
            log(ensure(levelName), ensure(tag), message, debugInfo);
        }
    }

    /**
     * Turns null into an empty string so downstream calls never receive null; an empty input
     * already returns empty.
     */
    static String ensure(String string) {
        if (string == null || string.length() == 0) {
            string = "";
        }
        return string;
    }

    /**
     * DEBUG and VERBOSE both map to "VERBOSE", WARN maps to "WARNING" and ASSERT maps to "FATAL".
     * For example, level 5 gives "WARNING". Values outside 2 to 7 give null.
     */
    public static String mapLogLevelToString(int level) {
        String levelName;
        switch (level) {
            case VERBOSE:
            case DEBUG:
                levelName = "VERBOSE";
                break;
            case INFO:
                levelName = "INFO";
                break;
            case WARN:
                levelName = "WARNING";
                break;
            case ERROR:
                levelName = "ERROR";
                break;
            case ASSERT:
                levelName = "FATAL";
                break;
            default:
                levelName = null;
                break;
        }
        return levelName;
    }

    /**
     * The client is looked up twice, and the entry carries the timestamp from
     * Common.getCurrentTimestamp at the moment of this call.
     */
    void log(String levelName, String tag, String msg, DebugInfo debugInfo) {
        if (Applause.getClient() != null) {
            Applause.getClient().putLog(Common.getCurrentTimestamp(), levelName, msg, tag, debugInfo);
        }
    }
}
