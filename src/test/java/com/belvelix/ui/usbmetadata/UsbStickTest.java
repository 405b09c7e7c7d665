/*
 * Follows the drawer through a USB stick's life. With no stick, LINK USB answers not connected.
 * After attach and a wait, a Backup row appears, and picking LINK USB swaps in the stick's group
 * and a FilesUSBListAdapter list. The eject icon on the LINK USB row asks for safe removal, opens
 * the storage settings and shows waiting messages, and after detach Backup is gone and the icon is
 * hidden. rows renders every drawer position fresh from the adapter and joins the texts with '|',
 * which both the exact checks and usbRow rely on.
 */
package com.belvelix.ui.usbmetadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.Dialogs;
import com.belvelix.UsbStick;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.files.FilesUSBListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The USB stick plugged in and out through UsbAccessoryBR, its drawer group, and its safe removal. */
@RunWith(RobolectricTestRunner.class)
public class UsbStickTest {

    @Rule public UsbStick stick = new UsbStick();

    private static String rows(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.drawerlistview);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row anew, so rows off screen are counted
            // too.
            b.append(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.itemTextView)).getText()).append('|');
        }
        return b.toString();
    }

    private static View usbRow(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.drawerlistview);
        // The LINK USB position is found in the joined text, so a missing row gives -1 and getView
        // fails.
        return drawer.getAdapter().getView(java.util.Arrays.asList(rows(activity).split("\\|")).indexOf("LINK USB"), null, drawer);
    }

    @Test
    public void attachShowsUsbGroupThenSafeRemovalThenDetachAnswersNotConnected() throws Exception {
        MainActivity activity = AppStart.launch();
        String notConnected = activity.getString(R.string.ILMessageTipLINKUSBNotConnect);
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutLinkUSB);
        // With no stick attached, picking LINK USB shows a dialog instead of switching groups.
        assertTrue(Dialogs.text().contains(notConnected));
        Dialogs.top().dismiss();
        // The local group's rows are checked in their exact order.
        assertEquals("Local|Internal storage|Photos|Videos|Music|Files|Contacts|LINK USB|Settings|", rows(activity));

        File usb = stick.root();
        Files.write(new File(usb, "notes.txt").toPath(), "x".getBytes());
        stick.attach();
        AppStart.idle(6000);
        // Backup appears right after Contacts once the stick is mounted.
        assertTrue(rows(activity).contains("Contacts|Backup|"));
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutLinkUSB);
        // Picking LINK USB replaces the local rows with the stick's group.
        assertEquals("Local|LINK USB|Photos|Videos|Music|Files|Settings|", rows(activity));
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutFiles);
        ListView files = activity.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.filelistview);
        assertTrue(files.getAdapter() instanceof FilesUSBListAdapter);
        assertEquals(2, files.getAdapter().getCount());  // notes.txt and the securefolder made for it

        // The eject control is the LINK USB row's itemimageview, visible only while a stick is
        // attached.
        View eject = usbRow(activity).findViewById(R.id.itemimageview);
        assertEquals(View.VISIBLE, eject.getVisibility());
        eject.performClick();
        assertTrue(Dialogs.text().contains(activity.getString(R.string.ILMessageTipRemoveUSBSafely)));
        Dialogs.top().findViewById(R.id.OkButton).performClick();
        AppStart.idle(100);
        assertTrue(Dialogs.showing().contains(activity.getString(R.string.ILMessageTipSafelyRemoving)));
        // Confirming the removal also opens the system's internal storage settings.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // After ten more seconds, the removing message gives way to the unplug message.
        AppStart.idle(10000);
        assertFalse(Dialogs.showing().contains(activity.getString(R.string.ILMessageTipSafelyRemoving)));
        assertTrue(Dialogs.showing().contains(activity.getString(R.string.ILMessageTipUnPlug)));

        stick.detach();
        AppStart.idle(1000);
        // The showing text doubles as the failure message, so a mismatch prints every open dialog.
        assertTrue(Dialogs.showing(), Dialogs.showing().contains(notConnected));
        assertFalse(rows(activity).contains("Backup"));
        // After detach, the icon is GONE, not just invisible.
        assertEquals(View.GONE, usbRow(activity).findViewById(R.id.itemimageview).getVisibility());
    }
}
