/*
 * Checks three notices the service sends to a tester, using ReportServer settings and the
 * Robolectric shadows of the notification manager, toasts, windows and process. Each test inherits
 * SdkRun.Job, so the server runs for the whole class and the session ends after each test.
 * Settings that are read at identify are applied through SdkRun.restart, which closes the app's
 * first start before starting it again.
 */
package com.norvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.norvavo.android.dialog.DisableAppDialog;
import com.norvavo.android.dialog.WelcomeDialog;
import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.session.Storage;
import com.norvavo.android.util.Files;
import com.norvavo.server.ReportServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** What the service tells the tester: an update, a disabled build, a welcome message. */
public class NoticeTest extends SdkRun.Job {

    @Test
    public void updateIsOfferedInTheStatusBar() {
        Application app = RuntimeEnvironment.getApplication();
        // The update is configured before login, so the bootstrap the session receives carries
        // version "2.0", code 20, the download link and the note.
        ReportServer.setUpdate("2.0", 20, "https://updates.belvelix.example/link.apk", "Faster lists");
        SdkRun.login("tester@belvelix.example");

        // Looks up the update notification by the id it is expected under. A missing notification
        // throws at the next line instead of failing an assertion.
        Notification update = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(674151);
        Intent view = shadowOf(update.contentIntent).getSavedIntent();
        // The saved PendingIntent must hold a view intent whose data is exactly the configured
        // link.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://updates.belvelix.example/link.apk", view.getDataString());
        // The toast text is built from the installed app's version, not from the offered "2.0".
        assertEquals(app.getString(R.string.applause_toast_recommended_update,
                com.norvavo.android.util.System.getApplicationVersion(app)), ShadowToast.getTextOfLatestToast());

        // The session's stored bootstrap reads back with the update's version.
        File stored = new File(app.getFilesDir(), Storage.SESSIONS_DIR + "/"
                + Applause.getClient().getActiveSession().getSessionKey() + "/" + Storage.BOOTSTRAP_FILE);
        // The bootstrap is written asynchronously, so the file is polled for up to 10 s. A
        // missing, partial or unparsable file throws and counts as not yet written.
        assertTrue(SdkRun.waitFor(() -> {
            try {
                // Version equality is used, so both the name "2.0" and the code 20 must match.
                return new Version("2.0", 20).equals(Bootstrap.fromJSONObject(
                        new JSONObject(Files.readFile(stored, 0L))).getUpdate().version);
            } catch (Exception notYetWritten) {
                return false;
            }
        }));
    }

    @Test
    public void disabledBuildCanOnlyBeClosed() {
        // Permissions are read at identify, so NONE is set and the app is then started again.
        SdkRun.restart(() -> ReportServer.setPermissions("NONE"));

        DisableAppDialog dialog = SdkRun.awaitWindow(DisableAppDialog.class);
        assertNotNull(dialog);
        // No login dialog may appear while the build is disabled, so the disable dialog is the
        // only window offered.
        assertNull(SdkRun.window(com.norvavo.android.dialog.LoginDialog.class));
        // The positive button ends the process. ShadowProcess records the kill instead of stopping
        // the JVM.
        dialog.findViewById(R.id.applause_generic_dialog_positive_btn).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void welcomeMessageFollowsTheLogin() {
        // The welcome message is read at identify, so it is set before the app restarts, and the
        // dialog is expected only after login.
        SdkRun.restart(() -> ReportServer.setWelcomeMessage("Welcome to the beta"));
        SdkRun.login("tester@belvelix.example");

        WelcomeDialog welcome = SdkRun.awaitWindow(WelcomeDialog.class);
        assertEquals("Welcome to the beta",
                ((TextView) welcome.findViewById(R.id.applause_welcome_screen_content)).getText().toString());
        // Confirming removes the dialog, so window() then finds no WelcomeDialog among the
        // attached views.
        welcome.findViewById(R.id.applause_welcome_screen_confirm_btn).performClick();
        assertNull(SdkRun.window(WelcomeDialog.class));
    }
}
