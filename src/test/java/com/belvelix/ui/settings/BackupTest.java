/*
 * Drives the drawer's Backup row end to end under Robolectric. It points external storage at a
 * folder that holds the app's own files folder, fills DCIM and Movies with two JPEGs and one small
 * file, and attaches the USB stick. A Skip run must copy all three files into
 * BackUp/Primary/<yyyyMMdd> on the stick and then leave existing files alone on a second run. An
 * Overwrite run copies everything again, and each earlier name gains a "-01" twin. A last
 * Overwrite run is stopped from its progress dialog's Cancel button, with the main looper stepped
 * one task at a time so the tap lands before the copy ends.
 */
package com.belvelix.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.belvelix.AppStart;
import com.belvelix.Dialogs;
import com.belvelix.UsbStick;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.files.BackUpManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Backup of the photos and videos of local storage to the USB stick, from the drawer's Backup row. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule public UsbStick stick = new UsbStick();

    /** The primary storage as a device has it: the app's data folder lies under it. */
    public static File primary() {
        // Walks three levels up from getExternalFilesDir(null), so the app's external files folder
        // lies inside the returned root.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Registers StatFs numbers for the root (100000 total, 50000 free and 50000 available
        // blocks), so space queries against it see room for the backup.
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        return root;
    }

    /** Backup row, the stick, Skip (0) or Overwrite (1), OK. */
    private static void backup(MainActivity activity, int mode) {
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutBackup);
        Dialogs.tap(R.id.usbLayout);
        ListView modes = Dialogs.top().findViewById(R.id.dialoglistview);
        // The row index is also the position passed, so 0 picks the first row (Skip) and 1 the
        // second (Overwrite); the mode is chosen before OK is tapped.
        modes.performItemClick(modes.getChildAt(mode), mode, 0);
        Dialogs.tap(R.id.OkButton);
    }

    @Test
    public void photosAndVideosBackedUpSkippingOrOverwriting() throws Exception {
        File primary = primary();
        new File(primary, "DCIM").mkdirs();
        new File(primary, "Movies").mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(primary, "DCIM/a.jpg"));
        ImageIO.write(new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB), "jpg", new File(primary, "DCIM/b.jpg"));
        Files.write(new File(primary, "Movies/v.mp4").toPath(), "movie".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = AppStart.launch();
        stick.attach();
        // Idling the looper does not move other threads forward, so each round also sleeps in real
        // time: 60 rounds give about 6 s of looper time and 1.2 s of wall time.
        for (int i = 0; i < 60; i++) {
            AppStart.idle(100);  // the drawer takes the stick in; the scan lists the photos and videos
            Thread.sleep(20);
        }
        String done = activity.getString(R.string.ILMessageTipBackUpSuccess);
        // The folder name comes from today's date on the test machine, as yyyyMMdd.
        File day = new File(stick.root(), "BackUp/Primary/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));

        backup(activity, 0);
        Dialogs.await(done);
        Dialogs.top().dismiss();
        assertEquals(List.of("a.jpg", "b.jpg", "v.mp4"), sorted(day.list()));
        // progress() returns the most recent dialog with the primary-upload message, which must
        // stand at 100 after a finished run.
        assertEquals(100, progress(activity, R.string.ILMessageTipUploadingPrimary).getProgress());
        byte[] photo = Files.readAllBytes(new File(primary, "DCIM/a.jpg").toPath());
        assertArrayEquals(photo, Files.readAllBytes(new File(day, "a.jpg").toPath()));

        // Puts different bytes into the backed-up copy, so a Skip run that leaves it alone can be
        // told apart from a recopy.
        Files.write(new File(day, "a.jpg").toPath(), "older".getBytes(StandardCharsets.UTF_8));
        backup(activity, 0);  // Skip: a.jpg is there already
        Dialogs.await(done);
        Dialogs.top().dismiss();
        assertEquals("older", new String(Files.readAllBytes(new File(day, "a.jpg").toPath()), StandardCharsets.UTF_8));
        backup(activity, 1);  // Overwrite: all again; the stick's copier keeps the older file beside the new one
        Dialogs.await(done);
        Dialogs.top().dismiss();
        // "a-01.jpg" sorts before "a.jpg" because '-' comes before '.' in character order.
        assertEquals(List.of("a-01.jpg", "a.jpg", "b-01.jpg", "b.jpg", "v-01.mp4", "v.mp4"), sorted(day.list()));
        // The "-01" file holds the source photo's bytes.
        assertArrayEquals(photo, Files.readAllBytes(new File(day, "a-01.jpg").toPath()));

        backup(activity, 1);
        // One main-looper task at a time: the copy's end, posted from its own thread, then waits behind the tap on Cancel.
        for (int i = 0; i < 2000 && !Dialogs.showing().contains(activity.getString(R.string.ILMessageTipUploadingPrimary)); i++) {
            // Runs a single task per pass, so the loop stops as soon as the upload dialog shows;
            // it gives up after 2000 passes of about 1 ms each.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        ProgressDialog bar = progress(activity, R.string.ILMessageTipUploadingPrimary);
        assertTrue(bar.isShowing());
        // The negative button is the dialog's Cancel.
        bar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(100);
        assertFalse(bar.isShowing());
        // progress() throws unless a dialog with the canceling message was shown, so this call is
        // itself the check.
        progress(activity, R.string.ILMessageCodeUILayoutCanceling);
        assertTrue(BackUpManager.mCancel);
    }

    /**
     * File.list gives names in no set order, so they are copied into a new list and sorted before
     * being compared.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<String>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    /** The last progress dialog shown with the message. */
    private static ProgressDialog progress(MainActivity activity, int message) {
        // The shown-dialog list keeps dismissed dialogs as well, so it is walked from the end to
        // find the newest match.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // The shadow's message is a CharSequence, so String.valueOf turns it into a String
            // before the comparison.
            if (shown.get(i) instanceof ProgressDialog && activity.getString(message)
                    .equals(String.valueOf(shadowOf((ProgressDialog) shown.get(i)).getMessage()))) {
                return (ProgressDialog) shown.get(i);
            }
        }
        // Throwing AssertionError makes a missing dialog fail the test like any failed assert.
        throw new AssertionError("not shown: " + activity.getString(message));
    }
}
