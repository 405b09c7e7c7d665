/*
 * Opens a feedback dialog on the main thread each time a screenshot is taken, and fills it from a
 * Report taken from the injector. Input is copied into the report when the state is saved for a
 * rotation and again on send. bind copies it back into the views on every show, so a rebuilt
 * screen keeps what was typed. Sending needs a rating of at least one and puts the message into
 * the active session. Closing the screen outside a rotation clears the report and enables shake
 * detection again.
 */
package com.norvavo.android.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.logic.ScreenShotCallback;
import com.norvavo.android.messages.Report;
import com.norvavo.android.session.Session;
import com.norvavo.android.util.ShakeDetector;

/**
 * Opens the feedback screen for a new screenshot: a rating, a comment and whether to attach the
 * screenshot. The report is dropped when the screen closes.
 */
public class FeedbackScreenShotCallback implements ScreenShotCallback {

    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Report report;
    private ApplauseDialog screen;
    /**
     * This is set between saveState and restoreState, so a dismiss in that window keeps the report
     * and does not enable the shake detector.
     */
    private boolean rotating;
    /**
     * This is kept on the callback and not reset in show, so the checkbox choice carries into the
     * next feedback screen.
     */
    private boolean attach = true;

    public FeedbackScreenShotCallback(Context context) {
        this.context = context;
    }

    @Override
    public void screenShotTaken(String screenshotPath) {
        // The post builds the dialog on the main looper whatever thread reports the screenshot.
        // The path is not used here.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    void show() {
        report = AppInjector.getInstance(Report.class);
        final ShakeDetector shakeDetector = AppInjector.getInstance(ShakeDetector.class);
        screen = new ApplauseDialog(context, R.layout.applause_feedback) {
            /** Also runs when the views are rebuilt after a rotation. */
            @Override
            public void show() {
                bind();
                super.show();
            }

            @Override
            protected Bundle saveState() {
                rotating = true;
                keepInput();
                return super.saveState();
            }

            @Override
            protected void restoreState(Bundle bundle) {
                rotating = false;
            }

            @Override
            public void dismiss() {
                super.dismiss();
                if (!rotating) {
                    report.clear();
                    shakeDetector.enable();
                }
            }
        };
        screen.show();
    }

    private RatingBar rating() {
        return (RatingBar) screen.findViewById(R.id.applause_feedback_rating_bar);
    }

    private TextView message() {
        return (TextView) screen.findViewById(R.id.applause_report_message_edit);
    }

    private CompoundButton attachBox() {
        return (CompoundButton) screen.findViewById(R.id.applause_feedback_include_screenshot_check_box);
    }

    private void keepInput() {
        // The float rating is rounded, so 3.5 stars gives 4 and 0.4 gives 0.
        report.rating = Math.round(rating().getRating());
        report.description = message().getText().toString();
        attach = attachBox().isChecked();
    }

    private void bind() {
        rating().setRating(report.rating);
        message().setText(report.description);
        attachBox().setChecked(attach);
        screen.findViewById(R.id.applause_show_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, R.string.applause_feedback_desc, Toast.LENGTH_LONG).show();
            }
        });
        screen.findViewById(R.id.applause_send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepInput();
                // A rating of 0 keeps the dialog open and shows a hint.
                if (report.rating < 1) {
                    Toast.makeText(context, R.string.applause_feedback_toast_no_rating,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Session session = AppInjector.getInstance(AbstractClient.class).getActiveSession();
                if (session != null) {
                    // The screenshot is attached only when the box is checked and the report has
                    // items. With no active session nothing is sent, but the dialog still closes
                    // and the report is cleared.
                    session.putMessage(report.getIssueMessageForFeedback(
                            attach && !report.reportItems.isEmpty()));
                }
                screen.dismiss();
            }
        });
    }
}
