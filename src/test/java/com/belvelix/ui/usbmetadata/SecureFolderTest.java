/*
 * Exercises the secure folder on a USB stick from the stick's Files list. The steps cover setting
 * its password and a question's answer, copying and moving plain files in, refusing a wrong
 * password, recovering the password through the answer, and copying a file back out decrypted. row
 * finds a list row by its shown name, and send opens a row's info popup, presses copy or move,
 * then picks a drive in the drive dialog. The steps share state on the stick, since the password
 * set during the first copy is the one asked later, so their order matters.
 */
package com.belvelix.ui.usbmetadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.Dialogs;
import com.belvelix.UsbStick;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.util.ILCHeader;
import com.belvelix.util.ILQuestions;
import com.belvelix.util.ILUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The secure folder on the USB stick, worked from the stick's Files list. */
@RunWith(RobolectricTestRunner.class)
public class SecureFolderTest {

    @Rule public UsbStick stick = new UsbStick();

    private static View row(MainActivity activity, String name) {
        ListView list = activity.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.filelistview);
        // Only rows currently laid out are searched, so a row scrolled out of view is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.filename)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row's info icon, the popup's copy or move, and a drive of the drive dialog. */
    private static void send(MainActivity activity, String name, int button, int drive) {
        row(activity, name).findViewById(R.id.fileinfo).performClick();
        // The popup is the latest one the application shadow recorded, and button is the copy or
        // move id within it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // The drive dialog is tapped only after this pause, so it has had time to appear.
        AppStart.idle(500);
        Dialogs.tap(drive);
    }

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void passwordSetFilesCopiedAndMovedInWrongPasswordRefusedRecoveredCopiedOut() throws Exception {
        File usb = stick.root();
        Files.write(new File(usb, "a.txt").toPath(), "text a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(usb, "b.txt").toPath(), "text b".getBytes(StandardCharsets.UTF_8));
        File secure = new File(usb, "securefolder");
        MainActivity activity = AppStart.launch();
        stick.attach();
        AppStart.idle(6000);
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutLinkUSB);
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutFiles);
        String copied = activity.getString(R.string.ILMessageTipCopySuccess);

        // empty secure folder: the password twice; a mismatch is answered and nothing is copied
        send(activity, "a.txt", R.id.btn_copy, R.id.linkusblayout);
        // Two different entries, "pw" and "px", should bring up the mismatch message.
        Dialogs.fill(R.id.OkButton, "pw", "px");
        assertTrue(Dialogs.text().contains(activity.getString(R.string.ILMessageTipShouldBeSame)));
        Dialogs.top().dismiss();
        // The folder exists but is empty, so the mismatched password copied nothing.
        assertEquals(0, secure.list().length);
        send(activity, "a.txt", R.id.btn_copy, R.id.linkusblayout);
        Dialogs.fill(R.id.OkButton, "pw", "pw");
        Dialogs.fill(R.id.OkButton, "blue");  // the question's answer; the folder opens, OK copies into it
        Dialogs.tap(R.id.OkButton);
        Dialogs.await(copied);
        Dialogs.top().dismiss();
        byte[] stored = Files.readAllBytes(new File(secure, "a.txt").toPath());
        // ISO-8859-1 maps every byte to a character, so any stored bytes can be searched; not
        // finding the plain text shows the copy was stored encrypted.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("text a"));
        ILCHeader header = ILUtil.getCHeaderInSecureFolder();
        assertEquals("pw", header.getPassword());
        // No question is picked during setup, so the first entry of ILQuestions is the one stored.
        assertEquals(ILQuestions.getQuestions().get(0), header.getQuestion());
        assertEquals("blue", header.getAnswer());

        // the folder holds encrypted files now: its password is asked
        send(activity, "b.txt", R.id.btn_move, R.id.linkusblayout);
        // Since the folder now holds encrypted files, a single password entry is asked instead of
        // the two entries plus the answer.
        Dialogs.fill(R.id.OkButton, "pw");
        Dialogs.tap(R.id.OkButton);
        Dialogs.await(activity.getString(R.string.ILMessageTipMoveSuccess));
        Dialogs.top().dismiss();
        // A move removes the source file from the stick's root.
        assertFalse(new File(usb, "b.txt").exists());
        assertFalse(new String(Files.readAllBytes(new File(secure, "b.txt").toPath()), StandardCharsets.ISO_8859_1).contains("text b"));

        // opening it from the list: a wrong password is refused, Recover shows it after the answer
        row(activity, "securefolder").performClick();
        AppStart.idle(500);
        // The first open is refused, so the folder is clicked again before recovery.
        Dialogs.fill(R.id.OkButton, "wrong");
        assertTrue(Dialogs.text().contains(activity.getString(R.string.ILMessageTipInvalidPassword)));
        row(activity, "securefolder").performClick();
        AppStart.idle(500);
        // ThirdButton starts recovery, which asks for the stored question's answer.
        Dialogs.tap(R.id.ThirdButton);
        Dialogs.fill(R.id.OkButton, "red");
        // The wrong answer "red" is rejected before the right one is tried.
        assertTrue(Dialogs.text().contains(activity.getString(R.string.ILMessageTipWrongAnswer)));
        Dialogs.top().dismiss();
        Dialogs.fill(R.id.OkButton, "blue");
        // The recovered password is shown as the password label followed by " : pw".
        assertTrue(Dialogs.text().contains(activity.getString(R.string.ILMessageCodeUILayoutPassWord) + " : pw"));
        // Two dialogs are stacked here, and both are closed before the folder is opened again.
        Dialogs.top().dismiss();
        Dialogs.top().dismiss();
        row(activity, "securefolder").performClick();
        AppStart.idle(500);
        // The right password opens the folder, so b.txt becomes a row in the list for the copy
        // out.
        Dialogs.fill(R.id.OkButton, "pw");

        // out of it to the stick's root, decrypted
        send(activity, "b.txt", R.id.btn_copy, R.id.usbLayout);
        Dialogs.tap(R.id.OkButton);
        Dialogs.await(copied);
        assertEquals("text b", text(new File(usb, "b.txt")));
    }
}
