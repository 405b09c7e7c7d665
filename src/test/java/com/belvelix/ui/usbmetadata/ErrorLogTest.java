/*
 * Checks the error path of the scan that the activity's resume starts. A plain file is placed on
 * the stick where the scan needs a folder, so the scan fails. The test finds the notification
 * whose text is "Send Log Back" and builds BugReportActivity from the intent saved in that
 * notification's PendingIntent. It reads the error shown and presses the report's button to check
 * that the same text reaches a send chooser and that the report finishes.
 */
package com.belvelix.ui.usbmetadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.UsbStick;
import com.belvelix.imationlink.common.BugReportActivity;
import com.belvelix.ui.settings.BackupTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scan that fails posts "Send Log Back"; its BugReportActivity shows the error and sends it on. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    /**
     * The rule supplies the stick's folder; nothing on it is seen by the app until attach is
     * called.
     */
    @Rule public UsbStick stick = new UsbStick();

    @Test
    public void failedScanPostsSendLogBackWhichSendsTheError() throws Exception {
        BackupTest.primary();
        Files.write(new File(stick.root(), "Android").toPath(), new byte[1]);  // a file where the scan makes its folders
        stick.attach();
        AppStart.launch();  // its resume starts the scan

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification sendLog = null;
        // The loop keeps the last matching notification; if none matches, sendLog stays null and
        // the next step throws instead of asserting.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("Send Log Back".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                sendLog = n;
            }
        }
        // getSavedIntent returns the intent the PendingIntent wraps without sending it, so the
        // activity can be built from it by hand.
        Intent tapped = shadowOf(sendLog.contentIntent).getSavedIntent();
        assertEquals(BugReportActivity.class.getName(), tapped.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(BugReportActivity.class, tapped).setup().get();
        // The report's layout is read by position: child 0 is the button, and child 1 is a
        // ScrollView holding the error TextView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
        String error = ((TextView) ((ScrollView) layout.getChildAt(1)).getChildAt(0)).getText().toString();
        // The error text doubles as the failure message, so a mismatch prints what was actually
        // shown.
        assertTrue(error, error.contains("could not create directory :" + stick.root()));

        ((Button) layout.getChildAt(0)).performClick();
        // The button starts a chooser rather than the send intent itself; the send intent sits in
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(error, send.getStringExtra(Intent.EXTRA_TEXT));
        // isFinishing shows the report closes itself once it has handed the text on.
        assertTrue(report.isFinishing());
    }
}
