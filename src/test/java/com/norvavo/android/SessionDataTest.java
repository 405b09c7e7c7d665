/*
 * Checks that what a running session records reaches ReportServer: the app's own log events,
 * crashes kept across a restart, condition changes, messages held while offline, and the test
 * cycle chosen at login on the uploaded packet. Most tests call SdkRun.uploadDue so the next
 * message sends the packet at once instead of waiting for the upload interval. Each test then
 * polls the server with waitFor.
 */
package com.norvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.belvelix.ijson.JsonObject;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.util.LogUtils;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.TestCycleDialog;
import com.norvavo.android.session.Session;
import com.norvavo.server.ReportServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What a session records reaches the service: log lines, crashes, condition changes, offline packets. */
public class SessionDataTest extends SdkRun.Job {

    @After
    public void leaveNoFileRoot() {
        // The file root is static, so it is cleared after each test to keep the volume set here
        // out of the next test.
        FileRoot.setFileRoot(null);
    }

    @Test
    public void appEventsArriveAsLogLines() {
        Session session = SdkRun.login("tester@belvelix.example");
        // The logged event names the storage root, so a root named "Primary" is set first. That
        // name shows up in the expected message.
        FileRoot.setFileRoot(new ILLocalFileService("/sdcard", "Primary", true));
        SdkRun.uploadDue(session);
        LogUtils.printApplauseLog(LogUtils.class.getName(), LogUtils.FilesDelete);

        assertTrue(SdkRun.waitFor(() -> ReportServer.messages("LOG", "DEBUG").size() == 1));
        JsonObject data = ReportServer.messages("LOG", "DEBUG").get(0).getAsJsonObject("data");
        assertEquals("Primary Files Delete", data.get("message").getAsString());
        // The event arrives at level INFO, even though it is filed as a DEBUG log message.
        assertEquals("INFO", data.get("level").getAsString());
    }

    @Test
    public void crashesAreSentOnTheNextStart() throws Exception {
        SdkRun.login("tester@belvelix.example");
        // An exception thrown on a fresh thread reaches the uncaught handler. join ensures the
        // handler has run before the restart.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("uncaught");
        });
        thread.start();
        thread.join();
        // A caught exception is reported by hand. Both crashes are then expected only after the
        // next start and login.
        Applause.getClient().reportCrash(new IOException("caught"));

        // nextStart leaves ReportServer's state untouched, unlike restart, so the stored crashes
        // can be sent by the new start.
        SdkRun.nextStart();
        SdkRun.login("tester@belvelix.example");
        // Exactly two: one per exception, with neither sent twice.
        assertTrue(SdkRun.waitFor(() -> ReportServer.messages("ISSUE", "CRASH").size() == 2));
        String messages = ReportServer.messages("ISSUE", "CRASH").toString();
        assertTrue(messages, messages.contains("java.lang.IllegalStateException -> uncaught"));
        assertTrue(messages, messages.contains("java.io.IOException -> caught"));
    }

    @Test
    public void messagesStoredOfflineUploadWhenTheNetworkReturns() throws Exception {
        Session session = SdkRun.login("tester@belvelix.example");
        // The port is cut out of the server URL so the server can come back at the address the
        // session already uses.
        int port = Integer.parseInt(ReportServer.url().replaceAll(".*:", ""));
        // With the server down, the upload fails and the session is expected to mark itself
        // offline while keeping the message.
        ReportServer.stop();
        SdkRun.uploadDue(session);
        com.norvavo.android.Log.i("Offline", "kept for later");
        assertTrue(SdkRun.waitFor(session::isOffline));

        ReportServer.start(port);
        // A connectivity broadcast carrying a connected Wi-Fi network is what tells the session to
        // retry the upload.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));

        // A null type matches any LOG message, and the text is searched for in the whole list.
        assertTrue(SdkRun.waitFor(() -> ReportServer.messages("LOG", null).toString().contains("kept for later")));
    }

    @Test
    public void screenRotationIsReportedAsConditionChange() {
        Session session = SdkRun.login("tester@belvelix.example");
        SdkRun.uploadDue(session);
        // Switching the qualifiers to landscape and then broadcasting the configuration change
        // makes the session record a new condition.
        RuntimeEnvironment.setQualifiers("+land");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));

        // Exactly one CONDITION message is expected: the rotation, with no other condition sent
        // since login.
        assertTrue(SdkRun.waitFor(() -> ReportServer.messages("CONDITION", null).size() == 1));
        JsonObject data = ReportServer.messages("CONDITION", null).get(0).getAsJsonObject("data");
        assertEquals("landscape", data.getAsJsonObject("screen").get("orientation").getAsString());
    }

    @Test
    public void chosenTestCycleTagsThePackets() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own start must reach its login dialog before being closed and ended, so the
        // session with test cycles starts alone.
        SdkRun.awaitWindow(PasswordLoginDialog.class);
        SdkRun.closeWindows();
        SdkRun.endSession();
        ReportServer.addTestCycle(7, "Smoke");
        ReportServer.addTestCycle(8, "Regression");
        Configuration conf = new Configuration("belvelix-link-android");
        // withUTest adds the test-cycle choice that follows the login.
        conf.withUTest = true;
        Applause.startNewSession(app, conf);
        Session session = SdkRun.login("tester@belvelix.example");

        ListView cycles = SdkRun.awaitWindow(TestCycleDialog.class).findViewById(R.id.applause_testcycles_users_list);
        SdkRun.waitFor(() -> cycles.getChildCount() == 2);
        // Clicks the second row, position 1, passing id 8 to match the Regression cycle.
        cycles.performItemClick(cycles.getChildAt(1), 1, 8);
        SdkRun.uploadDue(session);
        com.norvavo.android.Log.i("Cycle", "tagged");

        assertTrue(SdkRun.waitFor(() -> ReportServer.packets().size() == 1));
        // The packet must carry the chosen cycle's id, 8.
        assertEquals(8, ReportServer.packets().get(0).get("ut_test_cycle_id").getAsInt());
    }
}
