package com.belvelix.ui.serverdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.dao.ILServiceProfile;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DUserPassDialog;
import com.belvelix.ui.dialog.MyEditDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import nas.server.NasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** Finding, adding, editing and logging in to a storage server from ServerDiscoveryActivity, against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerDiscoveryActivityTest {

    public static final Map<String, String> USERS = Map.of("admin", "adminpw", "user", "pw");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NasServer server;

    @Before
    public void setUp() {
        System.setProperty("nas.mdns", "false");  // a server announcing itself would add a row while rows are tapped
        AppStart.device();
        clearProfiles();
    }

    /** Saves a server reached by its P2P uid, as ServerEditActivity does; active means last tapped. */
    public static ILServiceProfile save(String name, String uid, String user, String pass, boolean active) {
        ILServiceProfile p = new ILServiceProfile();
        p.sname = name;
        p.sip = "127.0.0.1";
        p.sinfo = uid;
        p.saccount = user;
        p.spassword = pass;
        p.is_active = active;
        p.last_active = new Date();
        return ILFileServiceMgr.addNewNetFileService(RuntimeEnvironment.getApplication(), p);
    }

    /** Makes the saved server active, as a tap on its row in ServerDiscoveryActivity does. */
    public static ILNetFileService activate(NasServer server) throws InterruptedException {
        clearProfiles();
        save("Den", server.getUid(), "user", "pw", true);
        AppStart.idle(100);  // the manager's first use binds the P2P service; the binding arrives on the main looper
        AtomicReference<Boolean> connected = new AtomicReference<Boolean>();
        ILFileServiceMgr.autoConnectV2((ok, info, e) -> connected.set(ok));
        assertTrue(until(() -> connected.get() != null) && connected.get());
        return ILFileServiceMgr.getActiveNetFileService();
    }

    /** No saved servers: the table is made as the app's first start does, and emptied (the database outlives a test). */
    public static void clearProfiles() {
        ILServiceProfileDAO.createTable(RuntimeEnvironment.getApplication());
        for (ILServiceProfile p : ILServiceProfileDAO.queryAllProfiles(RuntimeEnvironment.getApplication())) {
            ILServiceProfileDAO.deleteServiceProfile(RuntimeEnvironment.getApplication(), p);
        }
    }

    @After
    public void tearDown() {
        ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
        clearProfiles();
        if (server != null) {
            server.stop();
        }
    }

    /** The host's part: the phone's Wi-Fi address is the one the server announces on. */
    public static void wifi(NasServer server) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(server.getAnnounceAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    public static List<ILServiceProfile> rows(Activity a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.LView_Device)).getAdapter();
        List<ILServiceProfile> rows = new ArrayList<ILServiceProfile>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((ILServiceProfile) adapter.getItem(i));
        }
        return rows;
    }

    /** Idles the main looper, where pollers run and results arrive, until the condition holds (at most 30 s). */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int t = 0; t < 1500 && !condition.getAsBoolean(); t++) {
            AppStart.idle(100);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static int find(Activity a, String name) {
        List<ILServiceProfile> rows = rows(a);
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(rows.get(i).sname) && !rows.get(i).isHeader) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the list row of that name (a discovered server shows up after a while) and returns its position. */
    public static int row(Activity a, String name) throws InterruptedException {
        assertTrue("no row " + name + " in " + rows(a), until(() -> find(a, name) >= 0));
        return find(a, name);
    }

    public static void tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.LView_Device);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Taps the edit button of the named row once the rows have stayed put for a second, as a user would: the button's
     * click picks its row by position on the main looper, behind any row that discovery is still adding.
     */
    static void editRow(Activity a, String name) throws InterruptedException {
        List<ILServiceProfile> before;
        do {
            before = rows(a);
            for (int t = 0; t < 10; t++) {
                AppStart.idle(100);
                Thread.sleep(100);
            }
        } while (!before.equals(rows(a)));
        ListView list = a.findViewById(R.id.LView_Device);
        list.getAdapter().getView(row(a, name), null, list).findViewById(R.id.IView_Edit).performClick();
        AppStart.idle(100);
    }

    /** Fills the editor that the caller started (null: left as shown), saves, and hands the result back to the caller. */
    static void edit(Activity caller, String name, String ipOrUid, String user, String pass) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        ServerEditActivity edit = Robolectric.buildActivity(ServerEditActivity.class, started).setup().get();
        String[] values = { name, ipOrUid, user, pass };
        int[] ids = { R.id.SELayout_Name, R.id.SELayout_Ip, R.id.SLLayout_LoginName, R.id.SLLayout_Pwd };
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) {
                ((EditText) edit.findViewById(ids[i]).findViewById(R.id.EText_EditData)).setText(values[i]);
            }
        }
        edit.findViewById(R.id.TView_Save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(ServerEditActivity.DEF_SERVEREDIT_RESULT_SAVE_DELETE, shadowOf(edit).getResultCode());
        shadowOf(caller).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    public static Dialog showing(Class<? extends Dialog> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Waits for a dialog of that class to show. */
    public static Dialog shown(Class<? extends Dialog> cls) throws InterruptedException {
        assertTrue("no " + cls.getSimpleName(), until(() -> showing(cls) != null));
        return showing(cls);
    }

    static ILServiceProfile saved(String name) {
        for (ILServiceProfile p : ILServiceProfileDAO.queryAllProfiles(RuntimeEnvironment.getApplication())) {
            if (name.equals(p.sname)) {
                return p;
            }
        }
        throw new AssertionError("no saved profile " + name);
    }

    @Test
    public void discoveredServerListedWithSavedProfiles() throws Exception {
        System.clearProperty("nas.mdns");
        server = NasServer.start(tmp.newFolder(), 0, "UID-S", USERS);
        wifi(server);
        save("Office", "UID-O", "user", "pw", false);

        Activity a = Robolectric.buildActivity(ServerDiscoveryActivity.class).setup().get();
        assertTrue(until(() -> rows(a).get(1).isLive));  // a discovered server heads the local network rows
        List<ILServiceProfile> rows = rows(a);
        assertEquals(server.getAnnounceAddress().getHostAddress(), rows.get(1).sip);
        assertTrue(rows.get(1).sname, rows.get(1).sname.startsWith(server.getHostName()));  // "NAS (2)" if the name was taken
        assertEquals(a.getString(R.string.ILMessageCodeUILayoutIntranet), rows.get(0).sname);
        assertEquals(a.getString(R.string.ILMessageCodeUILayoutInternet), rows.get(rows.size() - 2).sname);
        assertEquals("UID-O", rows.get(rows.size() - 1).sinfo);
    }

    @Test
    public void serverAddedByIpAndByQrCodeThenEdited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        server = NasServer.start(tmp.newFolder(), 0, "UID-QR", USERS);
        wifi(server);  // discovery runs on each screen, and its address is fixed by the first
        String ip = server.getAnnounceAddress().getHostAddress();
        ActivityController<ServerDiscoveryActivity> controller = Robolectric.buildActivity(ServerDiscoveryActivity.class).setup();
        ServerDiscoveryActivity a = controller.get();
        ShadowActivity shadow = shadowOf(a);

        a.findViewById(R.id.SLLayout_Other).performClick();
        edit(a, "Home", ip, "user", "pw");
        assertEquals(ip, saved("Home").sip);

        // The camera sees a QR code holding the server's P2P uid.
        BitMatrix qr = new QRCodeWriter().encode(server.getUid(), BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = tmp.newFile("qr.png");
        ImageIO.write(image, "png", png);
        System.setProperty("capture.image", png.getPath());
        a.findViewById(R.id.SLLayout_QRCode).performClick();
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadow.receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        edit(a, "Office", null, "user", "pw");
        assertEquals("UID-QR", saved("Office").sinfo);
        assertEquals("127.0.0.1", saved("Office").sip);

        controller.pause().resume();
        editRow(a, "Home");
        edit(a, "Home 2", null, null, "pw2");
        controller.pause().resume();
        assertEquals("pw2", saved("Home 2").spassword);
        assertEquals(2, ILServiceProfileDAO.queryAllProfiles(app).size());
        row(a, "Home 2");
    }

    /** A port too long for a number is saved as none, like other text that is no port. */
    @Test
    public void portBeyondIntRangeSavedAsNone() {
        ServerDiscoveryActivity a = Robolectric.buildActivity(ServerDiscoveryActivity.class).setup().get();
        a.findViewById(R.id.SLLayout_Other).performClick();
        ServerEditActivity edit = Robolectric.buildActivity(ServerEditActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        String[] values = { "Home", "10.0.0.2", "99999999999", "user", "pw" };
        int[] ids = { R.id.SELayout_Name, R.id.SELayout_Ip, R.id.SELayout_Port, R.id.SLLayout_LoginName, R.id.SLLayout_Pwd };
        for (int i = 0; i < ids.length; i++) {
            ((EditText) edit.findViewById(ids[i]).findViewById(R.id.EText_EditData)).setText(values[i]);
        }
        edit.findViewById(R.id.TView_Save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(0, saved("Home").sport);
    }

    /** A saved server without an account asks for one; the server answers a wrong password with its error. */
    @Test
    public void loggedInWithUserPassDialogWrongPasswordAnswered() throws Exception {
        server = NasServer.start(tmp.newFolder(), 0, "UID-L", USERS);
        wifi(server);  // discovery runs on each screen, and its address is fixed by the first
        save("Office", server.getUid(), "", "", false);
        ActivityController<ServerDiscoveryActivity> controller = Robolectric.buildActivity(ServerDiscoveryActivity.class).setup();
        ServerDiscoveryActivity a = controller.get();

        tap(a, row(a, "Office"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DUserPassDialog);
        ((EditText) dialog.findViewById(R.id.edUser)).setText("user");
        ((EditText) dialog.findViewById(R.id.edPass)).setText("wrong");
        dialog.findViewById(R.id.btnOk).performClick();
        String warning = ((TextView) shown(MyEditDialog.class).findViewById(R.id.dialogmessage)).getText().toString();
        assertTrue(warning, warning.startsWith(a.getString(R.string.ILMessageTipConnectFail)));
        assertTrue(warning, warning.contains("Wrong user name or password"));

        // The profile now holds the wrong password: edit it, then tap the server again.
        editRow(a, "Office");
        edit(a, null, null, null, "pw");
        controller.pause().resume();
        tap(a, row(a, "Office"));
        assertTrue(until(a::isFinishing));
        ILNetFileService active = ILFileServiceMgr.getActiveNetFileService();
        assertTrue(active.hasLogin());
        assertEquals("user", server.getSessionUser(active.getSessionId()));
    }
}
