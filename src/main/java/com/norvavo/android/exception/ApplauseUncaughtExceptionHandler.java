package com.norvavo.android.exception;

import android.util.Log;

/**
 * Stores an uncaught exception as a crash report, sent on the next start, then hands it on to
 * the handler that was the default before.
 */
public class ApplauseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final CaughtExceptionInterface reporter;
    private final Thread.UncaughtExceptionHandler previous;

    public ApplauseUncaughtExceptionHandler(CaughtExceptionInterface reporter) {
        this.reporter = reporter;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            reporter.reportCrash(ex);
        } catch (Throwable t) {
            Log.w("Applause", "Could not store the crash report", t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            // what the runtime does when no handler is set
            java.lang.System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }
}
