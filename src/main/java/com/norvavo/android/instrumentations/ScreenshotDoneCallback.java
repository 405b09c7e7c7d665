package com.norvavo.android.instrumentations;

/**
 * Told when a screenshot written in the background is complete.
 */
public interface ScreenshotDoneCallback {

    void refresh(String screenshotPath);
}
