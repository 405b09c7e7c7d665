/*
 * Offers a choice between reporting a bug and sending feedback. While it is shown, shake detection
 * is off and the report notification is cancelled; dismiss() turns shake detection back on every
 * time. It re-posts the notification only if showNotification is still true, which is the case
 * unless one of the two report buttons was used.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.norvavo.android.R;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.report.ReportInterface;
import com.norvavo.android.ui.util.Notifier;
import com.norvavo.android.util.ShakeDetector;

import ext.com.google.inject.Inject;

@SuppressLint("ViewConstructor")
public class ReportDialog extends ApplauseDialog {

    @Inject ReportInterface reportInterface;
    @Inject ShakeDetector shakeDetector;
    @Inject Notifier notifier;

    /**
     * Starts true so closing the dialog any other way restores the report notification.
     */
    boolean showNotification = true;

    public ReportDialog(Context context) {
        super(context, R.layout.applause_report);
        // Injection runs in the constructor so the three fields are set before show() uses them.
        AppInjector.injectMembers(this);
    }

    @Override
    public void show() {
        super.show();

        shakeDetector.disable();
        notifier.cancelReportNotification();

        findViewById(R.id.applause_report_dialog_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before dismiss(), because dismiss() reads this flag to decide whether to
                // re-post the notification.
                showNotification = false;
                dismiss();
                reportInterface.reportBug();
            }
        });

        findViewById(R.id.applause_report_dialog_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotification = false;
                dismiss();
                reportInterface.reportFeedback();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if(showNotification){
            notifier.setReportNotification();
        }

        // Pairs with the disable() in show(), so shake detection is active again however the
        // dialog closes.
        shakeDetector.enable();
    }
}
