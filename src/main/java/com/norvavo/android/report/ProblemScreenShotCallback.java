/*
 * Shows the problem screen on the main thread once a screenshot path arrives, and registers with
 * the report so the newest thumbnail can be filled in when its file is complete. The dialog binds
 * its views on every show, including the rebuild after a rotation. Across a rotation the rotating
 * flag keeps the dismiss from counting as a close. A real close either keeps the report (after
 * "add") or clears it, then turns shaking back on. The writing, writingImage and writingLoader
 * fields link the done callback to whichever bind created the pending thumbnail.
 */
package com.norvavo.android.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
    /**
     * The dialog and the thumbnails are built through this handler, so they are created on the
     * main thread whichever thread calls screenShotTaken or the done callback.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetched again on each screenshot; its description and reportItems fill the screen on every
     * bind, and the typed text is written back before any dismiss that keeps it.
     */
    private Report report;
    private ShakeDetector shakeDetector;
    private ApplauseDialog screen;
    /**
     * True between saveState and restoreState, so the dismiss that a rotation causes does not run
     * closed().
     */
    private boolean rotating;
    /**
     * Set only by "add"; closed() then leaves the report intact so the next shake adds a
     * screenshot to it.
     */
    private boolean keepReport;
    /**
     * Path of the screenshot still being written, or null once the report's done callback has run.
     */
    private String writing;
    /**
     * The thumbnail views created for the writing path, held until the done callback can decode
     * the finished file into them.
     */
    private ImageView writingImage;
    private View writingLoader;

    public ProblemScreenShotCallback(Context context) {
        this.context = context;
    }

    @Override
    public void screenShotTaken(final String screenshotPath) {
        // Written in the background: its thumbnail waits until the report hears the file is whole.
        writing = screenshotPath;
        report = AppInjector.getInstance(Report.class);
        // The callback ignores its own path argument and always fills the thumbnail for the
        // captured screenshotPath.
        report.register(new ScreenshotDoneCallback() {
            @Override
            public void refresh(String path) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so a bind that runs after this decodes the file directly
                        // instead of waiting for a callback that has already fired.
                        writing = null;
                        // Null when the screen has not bound yet; the later bind then sees writing
                        // as null and shows the thumbnail itself.
                        if (writingImage != null) {
                            showThumbnail(writingImage, writingLoader, screenshotPath);
                        }
                    }
                });
            }
        });
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    void show() {
        // Kept so closed() can enable shaking again when the screen goes away.
        shakeDetector = AppInjector.getInstance(ShakeDetector.class);
        screen = new ApplauseDialog(context, R.layout.applause_problem) {
            /** Also runs when the views are rebuilt after a rotation. */
            @Override
            public void show() {
                // Binding before super.show means a rebuilt view tree after a rotation is refilled
                // from the report, description and thumbnails included.
                bind();
                super.show();
            }

            @Override
            protected Bundle saveState() {
                // The typed description is saved into the report here, because the rebuilt views
                // are filled from report.description.
                rotating = true;
                report.description = message();
                return super.saveState();
            }

            @Override
            protected void restoreState(Bundle bundle) {
                rotating = false;
            }

            @Override
            public void dismiss() {
                super.dismiss();
                // Back, "add" and "send" all arrive here; only a rotation skips closed().
                if (!rotating) {
                    closed();
                }
            }
        };
        screen.show();
    }

    private void closed() {
        // "Send" leaves keepReport unset, so the report is cleared once its message has been put
        // on the session.
        if (!keepReport) {
            report.clear();
        }
        shakeDetector.enable();
    }

    private String message() {
        return ((TextView) screen.findViewById(R.id.applause_report_message_edit)).getText().toString();
    }

    private void bind() {
        ((TextView) screen.findViewById(R.id.applause_report_message_edit)).setText(report.description);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.applause_problem_horizontal_list);
        // One thumbnail per report item; the last one may still be the file being written.
        for (Report.ReportItem item : report.reportItems) {
            addThumbnail(list, item);
        }

        screen.findViewById(R.id.applause_report_add_screenshot).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is saved and keepReport is set before dismiss, because dismiss
                        // runs closed(), which reads keepReport.
                        report.description = message();
                        keepReport = true;
                        screen.dismiss();
                        Toast.makeText(context, R.string.applause_shake_for_next_screenshot,
                                Toast.LENGTH_LONG).show();
                    }
                });
        screen.findViewById(R.id.applause_show_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, R.string.applause_problem_desc, Toast.LENGTH_LONG).show();
            }
        });
        screen.findViewById(R.id.applause_send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only description blocks sending and keeps the screen open.
                if (TextUtils.isEmpty(message().trim())) {
                    Toast.makeText(context, R.string.applause_problem_toast_no_message,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                report.description = message();
                Session session = AppInjector.getInstance(AbstractClient.class).getActiveSession();
                // Without an active session no message is put, yet the screen still closes and the
                // report is cleared.
                if (session != null) {
                    session.putMessage(report.getIssueMessageForProblem());
                }
                screen.dismiss();
            }
        });
    }

    private void addThumbnail(ViewGroup list, Report.ReportItem item) {
        // Inflated with attachToRoot false so the row layout params come from the list, then added
        // by hand.
        View element = LayoutInflater.from(context).inflate(R.layout.applause_screenshot_element,
                list, false);
        element.findViewById(R.id.applause_gallery_next).setVisibility(View.GONE);
        ImageView image = (ImageView) element.findViewById(R.id.applause_screenshot_small);
        View loader = element.findViewById(R.id.applause_screenshot_loader);
        list.addView(element);
        // A null writing never matches, so every item is decoded at once after the done callback
        // has run.
        if (item.screenshotPath.equals(writing)) {
            // Still being written: filled in when the report hears it is done.
            writingImage = image;
            writingLoader = loader;
        } else {
            showThumbnail(image, loader, item.screenshotPath);
        }
    }

    /**
     * On a missing file or a failed decode it returns early, leaving the loader visible.
     */
    static void showThumbnail(ImageView image, View loader, String path) {
        if (!new File(path).exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each side, for example 1080x1920 becomes 270x480, one sixteenth
        // of the pixels.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        image.setImageBitmap(bitmap);
        loader.setVisibility(View.GONE);
    }
}
