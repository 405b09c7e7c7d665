/*
 * Handles the two report entry points, bug and feedback, which differ only in the callback they
 * give the screenshot capture. Each first checks the injected session. If the session is missing
 * or refuses logging, it logs a warning and stops. Otherwise it disables shake detection and
 * starts a capture through a fresh ScreenshotHelper.
 */
package com.norvavo.android.report;

import android.content.Context;
import android.util.Log;

import com.norvavo.android.session.Session;
import com.norvavo.android.util.ShakeDetector;

import ext.com.google.inject.Inject;

public class ReportImpl implements ReportInterface {

  @Inject
  Context context;
  @Inject
  ShakeDetector shakeDetector;
  @Inject
  Session session;

  @Override
  public void reportBug() {
    // A null session counts as silent mode, so nothing is captured and shake detection is left
    // untouched.
    if (session == null || !session.canLog()) {
      Log.w("Applause", "reportProblem used in silent mode and was ignored");
      return;
    }

    // Shake detection is turned off before the capture starts, and nothing in this class turns it
    // back on.
    shakeDetector.disable();

    ScreenshotHelper screenshotHelper = new ScreenshotHelper(context);
    screenshotHelper.takeScreenshot(new ProblemScreenShotCallback(context));
  }

  @Override
  public void reportFeedback() {
    if (session == null || !session.canLog()) {
      Log.w("Applause", "reportProblem used in silent mode and was ignored");
      return;
    }

    shakeDetector.disable();
    ScreenshotHelper screenshotHelper = new ScreenshotHelper(context);
    screenshotHelper.takeScreenshot(new FeedbackScreenShotCallback(context));
  }
}
