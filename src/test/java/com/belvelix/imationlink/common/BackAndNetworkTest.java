/*
 * Drives MainActivity under Robolectric to check two things: Back leaves a folder, then opens the
 * navigation drawer, then asks before finishing; and Wi-Fi that is switched off or changed raises
 * a warning dialog. back and frames send key events and draw frames so that animations can settle.
 * network sets the shadowed Wi-Fi and connectivity state and sends the connectivity broadcast.
 */
package com.belvelix.imationlink.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.belvelix.AppStart;
import com.belvelix.Dialogs;
import com.belvelix.imationlink.R;
import com.belvelix.ui.files.FragmentListFiles;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Back walks up and asks before leaving; Wi-Fi switched off or changed is warned of. */
@RunWith(RobolectricTestRunner.class)
public class BackAndNetworkTest {

    private static void back(MainActivity activity) {
        // A down event and an up event are sent, as a real key press gives, and frames then lets
        // any drawer slide finish before the caller asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(activity);
    }

    /** Draws frames, as the screen would, so the drawer's slide runs to its end. */
    private static void frames(MainActivity activity) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Forty steps of 16 ms, each followed by a draw, advance about 640 ms of frames.
        for (int i = 0; i < 40; i++) {
            AppStart.idle(16);
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    @Test
    public void backWalksUpOpensDrawerThenAsksBeforeFinishing() throws Exception {
        // An Albums folder is made on external storage before launch, so the file list has a
        // folder to open.
        new File(Environment.getExternalStorageDirectory(), "Albums").mkdirs();
        MainActivity activity = AppStart.launch();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer);
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutFiles);
        frames(activity);
        assertFalse(drawer.isDrawerOpen());
        ((ListView) activity.findViewById(R.id.filelistview)).getChildAt(0).performClick();  // the Albums folder, first by name
        AppStart.idle(500);
        assertEquals("Albums", activity.getActionBar().getTitle());

        // The first Back leaves the folder: the title returns to the Files label and the list
        // fragment stays in the container.
        back(activity);
        assertEquals(activity.getString(R.string.ILMessageCodeUILayoutFiles), activity.getActionBar().getTitle());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentListFiles);
        assertFalse(drawer.isDrawerOpen());
        // The second Back, at the top of the file list, opens the drawer instead of finishing.
        back(activity);
        assertTrue(drawer.isDrawerOpen());
        assertFalse(activity.isFinishing());

        String leave = activity.getString(R.string.ILMessageTipLeaveApp);
        back(activity);
        assertTrue(Dialogs.text().contains(leave));
        Dialogs.top().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialogs.top().cancel();  // touched first: stays
        AppStart.idle(100);
        assertFalse(activity.isFinishing());
        back(activity);
        Dialogs.top().cancel();  // another Back, untouched: leaves
        AppStart.idle(100);
        assertTrue(activity.isFinishing());
    }

    /** The system's part: the Wi-Fi state, the network joined (null: none) and the connectivity broadcast. */
    private static void network(boolean wifiOn, String ssid, boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(wifiOn);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // A null active network means disconnected; otherwise a connected Wi-Fi NetworkInfo is
        // installed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!connected ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The broadcast goes out only after every manager holds the new state, and idling 500 ms
        // lets its handling run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idle(500);
    }

    @Test
    public void wifiSwitchedOffOrChangedIsWarned() throws Exception {
        MainActivity activity = AppStart.launch();
        // Joining home first gives a known network to compare the later changes against.
        network(true, "home", true);
        network(true, "home", false);  // the same network lost for a moment: no warning
        assertEquals("", Dialogs.showing());

        // A different SSID raises the change warning even while not yet connected, and the new
        // SSID is quoted after the message.
        network(true, "office", false);
        assertTrue(Dialogs.showing().contains(activity.getString(R.string.ILMessageTipChangeToOtherWifi) + " \"office\""));
        network(true, "office", true);
        // After reconnecting to office, switching Wi-Fi off with no network gives the disable
        // warning.
        network(false, "", false);
        assertTrue(Dialogs.showing().contains(activity.getString(R.string.ILMessageTipWifiDisable)));
    }
}
