/*
 * Queues removal of one session's directory under the app's private files so the caller never
 * waits on file work. clean builds the directory path from the session key and hands it to a
 * SessionCleanerWorker run on a single low-priority background thread, so queued sessions are
 * handled one at a time in the order they were enqueued.
 */
package com.norvavo.android.session;

import android.content.Context;
import android.text.TextUtils;

import com.norvavo.android.log.LibLog;

import ext.com.google.inject.Inject;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class SessionCleaner {

    final static String TAG = SessionCleaner.class.getSimpleName();
    final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Minimum priority lets cleanup yield to the app's other threads.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setName(TAG);
            return thread;
        }
    };

    private final Context context;
    /**
     * One worker thread, made by threadFactory, runs the queued tasks in submission order.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor(threadFactory);

    @Inject
    public SessionCleaner(Context context) {
        this.context = context;
    }

    public void clean(String sessionKey) {
        // A null or empty key returns without queuing anything.
        if (TextUtils.isEmpty(sessionKey))
            return;

        File appDir = new File(context.getFilesDir(), "applause_sessions");
        File oldSessionDir = new File(appDir, sessionKey);
        LibLog.v(TAG, "Enqueuing " + sessionKey + " for deletion");
        SessionCleanerWorker cleanerWorker = new SessionCleanerWorker(oldSessionDir);
        executorService.execute(cleanerWorker);
    }
}
