package com.norvavo.android.logic;

/**
 * Called with the path of a screenshot as soon as it is being taken.
 */
public interface ScreenShotCallback {

    void screenShotTaken(String screenshotPath);
}
