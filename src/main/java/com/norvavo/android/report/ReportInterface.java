package com.norvavo.android.report;

/**
 * Starts a bug report or a feedback, each with a screenshot of the current screen.
 */
public interface ReportInterface {

    void reportBug();

    void reportFeedback();
}
