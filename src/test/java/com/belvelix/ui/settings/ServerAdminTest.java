/*
 * Runs the server admin entry against a NasServer started in a temporary folder. Each round
 * connects through ServerDiscoveryActivity with the saved profile "Den" and then opens the admin
 * list under Settings. The test reads the name, disk and firmware rows, renames the device after
 * an admin login, adds a user, and then restarts the server, shuts it down, changes the password
 * and factory-resets it. After each step it checks the server's recorded state and that the app
 * has let go of the connection. Rows are reached by fixed adapter positions: 1 name, 2 disk, 3
 * firmware, 5 reset, 6 restart or shutdown, 8 add user, 9 change password.
 */
package com.belvelix.ui.settings;

import static com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest.row;
import static com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest.shown;
import static com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest.tap;
import static com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyListViewDialog;
import com.belvelix.ui.dialog.MyThreeButtonDialog;
import com.belvelix.ui.serverdiscovery.ServerDiscoveryActivity;
import com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest;
import com.belvelix.util.ILUtil;

import java.util.List;
import java.util.Map;

import nas.server.NasServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server admin dialog that Settings in the drawer lists once a server is active, against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerAdminTest {

    /**
     * Holds the server's data folder; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NasServer server;
    private MainActivity main;

    /**
     * Clears the active net file service and the saved profiles, both kept outside the activity,
     * then stops the server.
     */
    @After
    public void tearDown() {
        ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
        ServerDiscoveryActivityTest.clearProfiles();
        server.stop();
    }

    static boolean inDrawer(MainActivity main, int label) {
        ListView drawer = main.findViewById(R.id.drawerlistview);
        // getView with no recycled view builds every row from the adapter, so rows count whether
        // they are on screen or not; a row matches when its itemTextView shows the label's text.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            TextView text = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.itemTextView);
            if (main.getString(label).equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Connects to the saved server in ServerDiscoveryActivity, then opens the admin entry under Settings. */
    private LINKHomeAdminAdapter openAdmin() throws Exception {
        main.setLinkHomeConnection();  // what the drawer's (switched off) server group would call
        // The captured intent is used to build ServerDiscoveryActivity by hand, because
        // Robolectric only records the start.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ServerDiscoveryActivity discovery = Robolectric.buildActivity(ServerDiscoveryActivity.class, intent).setup().get();
        tap(discovery, row(discovery, "Den"));
        assertTrue(until(discovery::isFinishing));
        // Hands main the result it asked for, RESULT_CANCELED with no data, as when the discovery
        // screen closes.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Settings is tapped only when the admin row is not yet in the drawer, so a second
        // openAdmin does not tap it again.
        if (!inDrawer(main, R.string.ILMessageCodeUILayoutLINKCenterAdmin)) {
            AppStart.drawer(main, R.string.ILMessageCodeUILayoutSetting);
        }
        AppStart.drawer(main, R.string.ILMessageCodeUILayoutLINKCenterAdmin);
        return (LINKHomeAdminAdapter) ((ListView) shown(MyListViewDialog.class).findViewById(R.id.listview)).getAdapter();
    }

    static String detail(LINKHomeAdminAdapter admin, int row) {
        // Builds a fresh row view, so the text shows the adapter's data at the time of the call.
        return ((TextView) admin.getView(row, null, null).findViewById(R.id.childname)).getText().toString();
    }

    static boolean shows(Dialog dialog, int id, String text) {
        TextView view = dialog.findViewById(id);  // a dialog of fields has no message view
        return view != null && text.equals(view.getText().toString());
    }

    static MyEditDialog find(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first and only among MyEditDialogs that are still showing, matching
        // either the title or the message.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof MyEditDialog && d.isShowing() && (shows(d, R.id.dialogTitle, text) || shows(d, R.id.dialogmessage, text))) {
                return (MyEditDialog) d;
            }
        }
        return null;
    }

    /** Waits for the dialog with that title or message. */
    private MyEditDialog dialog(int text) throws Exception {
        // The dialog's own text is the assert message, so a timeout names the dialog that never
        // came.
        assertTrue(main.getString(text), until(() -> find(main.getString(text)) != null));
        return find(main.getString(text));
    }

    private void ok(int dialogText, String... fields) throws Exception {
        MyEditDialog dialog = dialog(dialogText);
        // Field i fills edit text i, and null leaves that field as it is: for example, (null,
        // "pw", "pw2", "pw2") skips field 0 and fills fields 1 to 3.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                dialog.setEditText(i, fields[i]);
            }
        }
        dialog.findViewById(R.id.OkButton).performClick();
    }

    /** After a restart, shutdown, password change or factory reset the app lets go of the server. */
    private void disconnected() throws Exception {
        // Both conditions must hold in the same check: no active service and no admin row in the
        // drawer.
        assertTrue(until(() -> ILFileServiceMgr.getActiveNetFileService() == null
                && !inDrawer(main, R.string.ILMessageCodeUILayoutLINKCenterAdmin)));
    }

    /** Shut down (first button) or restart (second) from the chooser, confirmed. */
    private void leave(LINKHomeAdminAdapter admin, int button, int confirm) throws Exception {
        // Row 6 opens a three-button chooser; button picks shutdown or restart, and confirm is the
        // text of the dialog whose OK is then tapped.
        admin.getView(6, null, null).performClick();
        shown(MyThreeButtonDialog.class).findViewById(button).performClick();
        ok(confirm);
    }

    @Test
    public void deviceNameDiskFirmwareUsersShutdownRestartAndFactoryReset() throws Exception {
        System.setProperty("nas.mdns", "false");
        server = NasServer.start(tmp.newFolder(), 0, "UID-A", ServerDiscoveryActivityTest.USERS);
        server.setCapacity(1000000);
        server.setFirmwareVersion("2.1.0");
        ServerDiscoveryActivityTest.wifi(server);
        main = AppStart.launch();
        // Profiles are cleared after launch, so "Den" is the only saved server.
        ServerDiscoveryActivityTest.clearProfiles();
        ServerDiscoveryActivityTest.save("Den", server.getUid(), "user", "pw", false);

        LINKHomeAdminAdapter admin = openAdmin();
        // Waits on the firmware row because the details fill in after the adapter is shown; the
        // rows below are then read without waiting.
        assertTrue(until(() -> detail(admin, 3).equals("2.1.0")));
        assertEquals("NAS", detail(admin, 1));
        // Row 2 must end with " / " and the capacity formatted by bytesToKMGUnit; the row text is
        // the failure message.
        assertTrue(detail(admin, 2), detail(admin, 2).endsWith(" / " + ILUtil.bytesToKMGUnit(1000000, true)));

        admin.getView(1, null, null).performClick();
        // The second field takes "adminpw", the admin password that the final users map still
        // holds.
        ok(R.string.ILMessageCodeUILayoutLINKCenterAdmin, null, "adminpw");  // the admin logs in first
        ((EditText) dialog(R.string.ILMessageCodeUILayoutDeviceName).findViewById(R.id.foldername)).setText("Attic");
        ok(R.string.ILMessageCodeUILayoutDeviceName);
        assertTrue(until(() -> "Attic".equals(detail(admin, 1))));
        // Checks that the rename reached the server, not only the row text.
        assertEquals("Attic", server.getHostName());

        admin.getView(8, null, null).performClick();
        // The three fields are name, password and confirmation.
        ok(R.string.ILMessageCodeUILayoutAddNewUser, "carol", "cpw", "cpw");
        assertTrue(until(() -> "cpw".equals(server.getUsers().get("carol"))));

        leave(admin, R.id.SecondButton, R.string.ILMessageTipRestartSetting);
        assertTrue(until(() -> "reboot".equals(server.getPendingLeave())));
        disconnected();

        leave(openAdmin(), R.id.FirstButton, R.string.ILMessageTipShutDownSetting);  // due in a minute, after this test
        assertTrue(until(() -> "poweroff".equals(server.getPendingLeave())));
        disconnected();

        // The last step disconnected the app, so the admin list is opened again before row 9 is
        // used.
        openAdmin().getView(9, null, null).performClick();
        ok(R.string.ILMessageCodeUILayoutChangePassword, null, "pw", "pw2", "pw2");
        assertTrue(until(() -> "pw2".equals(server.getUsers().get("user"))));
        disconnected();

        LINKHomeAdminAdapter last = openAdmin();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network info so it can be put back after the failed reset.
        NetworkInfo net = cm.getActiveNetworkInfo();
        last.getView(5, null, null).performClick();
        MyEditDialog confirm = dialog(R.string.ILMessageTipRestoreFiles);
        shadowOf(cm).setActiveNetworkInfo(null);  // a reset that fails is told as such and keeps the server
        confirm.findViewById(R.id.OkButton).performClick();
        // The confirm dialog must close before the warning's OK is tapped.
        assertTrue(until(() -> !confirm.isShowing()));
        ok(R.string.ILMessageTipWarning);
        assertTrue(ILFileServiceMgr.getActiveNetFileService() != null && inDrawer(main, R.string.ILMessageCodeUILayoutLINKCenterAdmin));
        shadowOf(cm).setActiveNetworkInfo(net);
        last.getView(5, null, null).performClick();
        ok(R.string.ILMessageTipRestoreFiles);
        // The failed attempt never reached the server, so a single reset is counted.
        assertTrue(until(() -> server.getFactoryResets() == 1));
        // After the reset, "user" has "pw" again in place of "pw2", and the added "carol" is gone.
        assertEquals(Map.of("admin", "adminpw", "user", "pw"), server.getUsers());
        disconnected();
    }
}
