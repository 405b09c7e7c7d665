/*
 * Drives the SDK's report screens end to end: a shake or the status-bar notification opens the
 * problem screen, and the report dialog opens feedback. The send helper fills in the message, taps
 * send, and waits until ReportServer holds the ISSUE message and one PNG attachment. One test
 * instead keeps the problem screen on a truncated screenshot and checks that the image appears
 * only after the full file is broadcast. Each test logs in and sets up an Activity so there is a
 * window to capture.
 */
package com.norvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvelix.ijson.JsonObject;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.ReportDialog;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.messages.Report;
import com.norvavo.android.report.ProblemScreenShotCallback;
import com.norvavo.android.report.Screenshot;
import com.norvavo.android.report.ScreenshotHelper;
import com.norvavo.server.ReportServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Bug reports and feedback reach the service with their screenshot. */
public class ReportTest extends SdkRun.Job {

    @Test
    public void shakeReportsABugWithAScreenshot() throws Exception {
        // Robolectric has no accelerometer by default, so one is registered before login and the
        // SDK can listen to it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        SdkRun.login("tester@belvelix.example");
        Robolectric.setupActivity(Activity.class);

        // Sends a still reading (0 on each axis) and then a hard one (30 on each axis), each after
        // a 200 ms pause. The jump between the two readings must open the report dialog.
        for (float g : new float[] {0, 30}) {
            Thread.sleep(200);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {g, g, g}).build());
        }
        SdkRun.awaitWindow(ReportDialog.class).findViewById(R.id.applause_report_dialog_bug).performClick();

        JsonObject data = send(R.id.applause_problem_horizontal_list, "PROBLEM", "The list is empty");
        // The issue's own attachment count must match the single attachment that send found on the
        // server.
        assertEquals(1, data.get("num_attachments").getAsInt());
    }

    /** As on the background capture: the screen shows first, the file is written in full later. */
    @Test
    public void problemScreenShowsTheScreenshotOnceWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkRun.login("tester@belvelix.example");
        Robolectric.setupActivity(Activity.class);
        File file = new File(app.getFilesDir(), "shot.png");
        // A real capture of the current window gives a valid PNG. Only its first third is then
        // written back, as a file still being written would look.
        Screenshot.take(new ScreenshotHelper(app).extractViewsFromWindow(), app, file);
        byte[] png = Files.readAllBytes(file.toPath());
        Files.write(file.toPath(), Arrays.copyOf(png, png.length / 3));
        Report.ReportItem item = new Report.ReportItem();
        item.screenshotPath = file.getAbsolutePath();
        // The item is added to the shared Report instance, so the later broadcast for the same
        // path can reach the screen that shows it.
        Report report = AppInjector.getInstance(Report.class);
        report.add(item);

        new ProblemScreenShotCallback(app).screenShotTaken(item.screenshotPath);
        ApplauseDialog screen = SdkRun.awaitScreen(R.id.applause_problem_horizontal_list);
        ImageView image = (ImageView) screen.findViewById(R.id.applause_screenshot_small);
        View loader = screen.findViewById(R.id.applause_screenshot_loader);
        // While the file is incomplete, the loader stays visible and no drawable is set.
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertNull(image.getDrawable());

        // Once the full bytes are back, the broadcast for the path triggers the reload. waitFor
        // runs the main looper until the loader is gone.
        Files.write(file.toPath(), png);
        report.broadcast(item.screenshotPath);
        assertTrue(SdkRun.waitFor(() -> loader.getVisibility() == View.GONE));
        assertNotNull(image.getDrawable());
    }

    @Test
    public void feedbackCarriesItsRating() {
        SdkRun.login("tester@belvelix.example");
        Robolectric.setupActivity(Activity.class);
        // The report dialog is shown directly, without a shake, and its feedback choice opens the
        // rating screen.
        new ReportDialog(RuntimeEnvironment.getApplication()).show();
        SdkRun.awaitWindow(ReportDialog.class).findViewById(R.id.applause_report_dialog_feedback).performClick();

        ApplauseDialog screen = SdkRun.awaitScreen(R.id.applause_feedback_rating_bar);
        ((RatingBar) screen.findViewById(R.id.applause_feedback_rating_bar)).setRating(4);
        JsonObject data = send(R.id.applause_feedback_rating_bar, "FEEDBACK", "Nice player");
        assertEquals(4, data.get("rating").getAsInt());
    }

    @Test
    public void statusBarNotificationOpensTheProblemScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkRun.login("tester@belvelix.example");
        Robolectric.setupActivity(Activity.class);

        // Firing the PendingIntent of the notification posted after login acts as a tap in the
        // status bar. The problem screen must then open and send, just as on the shake path.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(411567).contentIntent.send();
        send(R.id.applause_problem_horizontal_list, "PROBLEM", "Seen from the status bar");
    }

    /** Fills in the report screen that holds screenId, sends it, and returns what the service got. */
    private static JsonObject send(int screenId, String type, String text) {
        // Screens are told apart by a view id they contain, since both report screens are
        // ApplauseDialog.
        ApplauseDialog screen = SdkRun.awaitScreen(screenId);
        ((TextView) screen.findViewById(R.id.applause_report_message_edit)).setText(text);
        screen.findViewById(R.id.applause_send_report).performClick();

        // Polls because the upload runs off the main thread. Exactly one message of this type is
        // expected, so a duplicate send also fails.
        assertTrue(SdkRun.waitFor(() -> ReportServer.messages("ISSUE", type).size() == 1));
        JsonObject data = ReportServer.messages("ISSUE", type).get(0).getAsJsonObject("data");
        assertEquals(text, data.get("message").getAsString());
        // The attachment is looked up by the issue id that the message carries, which ties the
        // upload to this report.
        String issue = data.get("issue_id").getAsString();
        assertTrue(SdkRun.waitFor(() -> ReportServer.attachments(issue).size() == 1));
        // Bytes 1 to 3 of a PNG signature spell "PNG", so this confirms the format without
        // decoding the image.
        assertEquals("PNG", new String(ReportServer.attachments(issue).get(0), 1, 3));
        return data;
    }
}
