/*
 * Checks how a session begins. In QA mode, the app's start identifies the application to
 * ReportServer and shows either a password dialog or a quick-login list. In MARKET mode, the
 * session logs in with no dialog and no identify call. Each test checks the login that
 * ReportServer stored.
 */
package com.norvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.ijson.JsonObject;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.server.ReportServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's start identifies the device and logs in: by dialog in QA mode, silently in MARKET mode. */
public class SessionStartTest extends SdkRun.Job {

    @Test
    public void passwordLoginRetriesAfterAWrongPassword() {
        Application app = RuntimeEnvironment.getApplication();
        // The user must exist on the server before the login attempt, with "secret" as its
        // password.
        ReportServer.addUser("tester@belvelix.example", "secret");

        PasswordLoginDialog dialog = SdkRun.awaitWindow(PasswordLoginDialog.class);
        assertNotNull(dialog);
        // The identify request, made before any login, must carry the configured application key.
        assertEquals("belvelix-link-android",
                ReportServer.identifies().get(0).get("application_key").getAsString());
        TextView email = dialog.findViewById(R.id.applause_login_email_edit);
        TextView password = dialog.findViewById(R.id.applause_login_password_edit);
        View login = dialog.findViewById(R.id.applause_login_btn_login);
        View error = dialog.findViewById(R.id.applause_login_error_container);
        email.setText("tester@belvelix.example");
        // A wrong password must show the error container with the BAD_CREDENTIALS text and leave
        // the dialog open for a retry.
        password.setText("wrong");
        login.performClick();
        assertTrue(SdkRun.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.applause_login_error_BAD_CREDENTIALS),
                ((TextView) dialog.findViewById(R.id.applause_login_error_text)).getText().toString());

        // The same dialog and fields are reused. This time the dialog must close.
        password.setText("secret");
        login.performClick();
        assertTrue(SdkRun.waitFor(() -> SdkRun.window(PasswordLoginDialog.class) == null));
        String key = Applause.getClient().getActiveSession().getSessionKey();
        // The server keys logins by session key, so the stored email shows which account this
        // session logged in as.
        assertEquals("tester@belvelix.example", ReportServer.sessions().get(key).get("email").getAsString());
    }

    @Test
    public void quickLoginPicksAListedUser() {
        // Listed users are read at identify, so the app restarts after the user is added and then
        // offers a quick-login list.
        SdkRun.restart(() -> ReportServer.addListedUser("ann@belvelix.example", "Ann", ""));

        QuickLoginDialog dialog = SdkRun.awaitWindow(QuickLoginDialog.class);
        ListView users = dialog.findViewById(R.id.applause_login_users_list);
        SdkRun.waitFor(() -> users.getChildCount() == 1);
        // Clicks the first and only row, at position 0 with id 0.
        users.performItemClick(users.getChildAt(0), 0, 0);

        assertTrue(SdkRun.waitFor(() -> SdkRun.window(QuickLoginDialog.class) == null));
        String key = Applause.getClient().getActiveSession().getSessionKey();
        assertEquals("ann@belvelix.example", ReportServer.sessions().get(key).get("email").getAsString());
    }

    @Test
    public void marketModeLogsInSilently() {
        SdkRun.awaitWindow(PasswordLoginDialog.class);
        SdkRun.closeWindows();
        SdkRun.endSession();
        Configuration conf = new Configuration("belvelix-link-android");
        // MARKET mode skips the dialogs, and the SDK logs in on its own.
        conf.mode = Applause.Mode.MARKET;
        Applause.startNewSession(RuntimeEnvironment.getApplication(), conf);

        assertTrue(SdkRun.waitFor(() -> !ReportServer.sessions().isEmpty()));
        JsonObject login = ReportServer.sessions().values().iterator().next();
        assertEquals("MARKET_MODE", login.get("mode").getAsString());
        // The silent login uses the SDK's anonymous account rather than a tester's.
        assertEquals("anonymous@sdk.example", login.get("email").getAsString());
        // No identify request is sent in MARKET mode.
        assertTrue(ReportServer.identifies().isEmpty());
    }
}
