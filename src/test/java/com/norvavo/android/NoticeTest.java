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
import com.norvavo.server.ReportServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** What the service tells the tester: an update, a disabled build, a welcome message. */
public class NoticeTest extends SdkRun.Job {

    @Test
    public void updateIsOfferedInTheStatusBar() {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer.setUpdate("2.0", 20, "https://updates.belvelix.example/link.apk", "Faster lists");
        SdkRun.login("tester@belvelix.example");

        Notification update = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(674151);
        Intent view = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://updates.belvelix.example/link.apk", view.getDataString());
        assertEquals(app.getString(R.string.applause_toast_recommended_update,
                com.norvavo.android.util.System.getApplicationVersion(app)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledBuildCanOnlyBeClosed() {
        SdkRun.restart(() -> ReportServer.setPermissions("NONE"));

        DisableAppDialog dialog = SdkRun.awaitWindow(DisableAppDialog.class);
        assertNotNull(dialog);
        assertNull(SdkRun.window(com.norvavo.android.dialog.LoginDialog.class));
        dialog.findViewById(R.id.applause_generic_dialog_positive_btn).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void welcomeMessageFollowsTheLogin() {
        SdkRun.restart(() -> ReportServer.setWelcomeMessage("Welcome to the beta"));
        SdkRun.login("tester@belvelix.example");

        WelcomeDialog welcome = SdkRun.awaitWindow(WelcomeDialog.class);
        assertEquals("Welcome to the beta",
                ((TextView) welcome.findViewById(R.id.applause_welcome_screen_content)).getText().toString());
        welcome.findViewById(R.id.applause_welcome_screen_confirm_btn).performClick();
        assertNull(SdkRun.window(WelcomeDialog.class));
    }
}
