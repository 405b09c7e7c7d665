/*
 * Recursively deletes a session directory when run, and logs a warning if it remains.
 */
package com.norvavo.android.session;

import com.norvavo.android.log.LibLog;

import java.io.File;

/**
 * Deletes one session directory with everything in it.
 */
class SessionCleanerWorker implements Runnable {

    private final File sessionDir;

    SessionCleanerWorker(File sessionDir) {
        this.sessionDir = sessionDir;
    }

    @Override
    public void run() {
        if (!delete(sessionDir)) {
            LibLog.w(SessionCleaner.TAG, "Could not delete " + sessionDir);
        }
    }

    /**
     * Deletes children first, because File.delete fails on a directory that is not empty; the
     * results for the children are ignored.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Counts as success when the file is gone, even if another thread deleted it; a leftover
        // child makes the directory's delete fail.
        return file.delete() || !file.exists();
    }
}
