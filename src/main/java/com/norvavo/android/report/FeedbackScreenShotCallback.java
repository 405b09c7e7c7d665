package com.norvavo.android.report;

import android.content.Context;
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

    public FeedbackScreenShotCallback(Context context) {
        this.context = context;
    }

    @Override
    public void screenShotTaken(String screenshotPath) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    void show() {
        final Report report = AppInjector.getInstance(Report.class);
        final ShakeDetector shakeDetector = AppInjector.getInstance(ShakeDetector.class);
        final ApplauseDialog dialog = new ApplauseDialog(context, R.layout.applause_feedback) {
            @Override
            public void dismiss() {
                super.dismiss();
                report.clear();
                shakeDetector.enable();
            }
        };
        final RatingBar rating = (RatingBar) dialog.findViewById(R.id.applause_feedback_rating_bar);
        final TextView message = (TextView) dialog.findViewById(R.id.applause_report_message_edit);
        final CompoundButton attach = (CompoundButton) dialog.findViewById(
                R.id.applause_feedback_include_screenshot_check_box);
        attach.setChecked(true);

        dialog.findViewById(R.id.applause_show_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, R.string.applause_feedback_desc, Toast.LENGTH_LONG).show();
            }
        });
        dialog.findViewById(R.id.applause_send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating.getRating() < 1) {
                    Toast.makeText(context, R.string.applause_feedback_toast_no_rating,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                report.rating = Math.round(rating.getRating());
                report.description = message.getText().toString();
                Session session = AppInjector.getInstance(AbstractClient.class).getActiveSession();
                if (session != null) {
                    session.putMessage(report.getIssueMessageForFeedback(
                            attach.isChecked() && !report.reportItems.isEmpty()));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
