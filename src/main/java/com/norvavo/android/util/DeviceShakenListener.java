/*
 * Reacts to a detected shake by starting a problem report, but only while the current session
 * allows logging and the last window view is not invisible. In test-cycle configuration it reports
 * directly and turns shake detection off; otherwise it shows a report dialog.
 */
package com.norvavo.android.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.ReportDialog;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.report.ReportInterface;
import com.norvavo.android.report.ScreenshotHelper;
import com.norvavo.android.session.Session;

import ext.com.google.inject.Inject;
import ext.com.google.inject.Provider;

public class DeviceShakenListener implements ShakeDetector.OnDeviceShakenListener {
    public static final String TAG = DeviceShakenListener.class.getSimpleName();

    @Inject
    Provider<Session> session;

    final Context context;
    ScreenshotHelper screenshotHelper;

    public DeviceShakenListener(Context context) {
        this.context = context;
        screenshotHelper = new ScreenshotHelper(context);

        AppInjector.injectMembers(this);
    }

    /**
     * Returns true only when a report was started, although ShakeDetector ignores the value.
     */
    @Override
    public boolean onDeviceShaken() {
        boolean result = false;

        Session activeSession = session.get();
        if (activeSession != null && activeSession.canLog()) {
            final View[] views = screenshotHelper.extractViewsFromWindow();
            // The last extracted view is checked. An empty array or an INVISIBLE last view means
            // nothing is reported, while a GONE view still passes.
            if (views.length != 0 && views[views.length-1].getVisibility() != View.INVISIBLE) {
                LibLog.v(TAG, "Device shake detected -- opening window for reporting problems");
                if (AppInjector.getInstance(Configuration.class).withUTest){
                    ReportInterface reporter = AppInjector.getInstance(ReportInterface.class);
                    reporter.reportBug();

                    ShakeDetector detector = AppInjector.getInstance(ShakeDetector.class);
                    // Turns detection off after reporting, so further shakes are ignored until
                    // enable is called again; setEnabled only applies this in QA mode with
                    // report-on-shake on.
                    detector.disable();
                } else {
                    ReportDialog dialog = new ReportDialog(this.context);
                    dialog.show();
                }

                result = true;
            }
        } else {
            Log.w("Applause", "onDeviceShaken used in silent mode and was ignored");
        }

        return result;
    }
}
