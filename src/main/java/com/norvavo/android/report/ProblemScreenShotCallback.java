package com.norvavo.android.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.instrumentations.ScreenshotDoneCallback;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.logic.ScreenShotCallback;
import com.norvavo.android.messages.Report;
import com.norvavo.android.session.Session;
import com.norvavo.android.util.ShakeDetector;

import java.io.File;

/**
 * Opens the problem screen for a new screenshot: a description, the screenshots of the report so
 * far, "add" to leave the screen and shake again for one more screenshot, and "send". Leaving it
 * any other way drops the report.
 */
public class ProblemScreenShotCallback implements ScreenShotCallback {

    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public ProblemScreenShotCallback(Context context) {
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
        final boolean[] keepReport = {false};
        final ApplauseDialog dialog = new ApplauseDialog(context, R.layout.applause_problem) {
            @Override
            public void dismiss() {
                super.dismiss();
                if (!keepReport[0]) {
                    report.clear();
                }
                shakeDetector.enable();
            }
        };
        final TextView message = (TextView) dialog.findViewById(R.id.applause_report_message_edit);
        message.setText(report.description);

        ViewGroup list = (ViewGroup) dialog.findViewById(R.id.applause_problem_horizontal_list);
        for (Report.ReportItem item : report.reportItems) {
            addThumbnail(list, item, report);
        }

        dialog.findViewById(R.id.applause_report_add_screenshot).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report.description = message.getText().toString();
                        keepReport[0] = true;
                        dialog.dismiss();
                        Toast.makeText(context, R.string.applause_shake_for_next_screenshot,
                                Toast.LENGTH_LONG).show();
                    }
                });
        dialog.findViewById(R.id.applause_show_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, R.string.applause_problem_desc, Toast.LENGTH_LONG).show();
            }
        });
        dialog.findViewById(R.id.applause_send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(message.getText().toString().trim())) {
                    Toast.makeText(context, R.string.applause_problem_toast_no_message,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                report.description = message.getText().toString();
                Session session = AppInjector.getInstance(AbstractClient.class).getActiveSession();
                if (session != null) {
                    session.putMessage(report.getIssueMessageForProblem());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void addThumbnail(ViewGroup list, final Report.ReportItem item, Report report) {
        View element = LayoutInflater.from(context).inflate(R.layout.applause_screenshot_element,
                list, false);
        element.findViewById(R.id.applause_gallery_next).setVisibility(View.GONE);
        final ImageView image = (ImageView) element.findViewById(R.id.applause_screenshot_small);
        final View loader = element.findViewById(R.id.applause_screenshot_loader);
        list.addView(element);
        if (!showThumbnail(image, loader, item.screenshotPath)) {
            // Still being written in the background: filled in when the report hears it is done.
            report.register(new ScreenshotDoneCallback() {
                @Override
                public void refresh(final String screenshotPath) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showThumbnail(image, loader, item.screenshotPath);
                        }
                    });
                }
            });
        }
    }

    static boolean showThumbnail(ImageView image, View loader, String path) {
        if (!new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        image.setImageBitmap(bitmap);
        loader.setVisibility(View.GONE);
        return true;
    }
}
