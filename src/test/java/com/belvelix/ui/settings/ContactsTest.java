package com.belvelix.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.belvelix.AppStart;
import com.belvelix.Dialogs;
import com.belvelix.UsbStick;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contacts from the drawer: exported as vCards into a chosen folder and into the secure folder, imported from a .vcf in each. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Rule public UsbStick stick = new UsbStick();

    /** Taps the row of the list in the dialog on top that shows the name. */
    static void row(String name) {
        ListView list = Dialogs.top().findViewById(R.id.dialoglistview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.filename)).getText().toString())) {
                list.getChildAt(i).performClick();
                AppStart.idle(500);
                return;
            }
        }
        throw new AssertionError("no row " + name + "\n" + Dialogs.showing());
    }

    /** The chooser of the Contacts row: Import (0) or Export (1), then the drive. */
    static void choose(MainActivity activity, int position, int drive) {
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutContact);
        ListView list = Dialogs.top().findViewById(R.id.dialoglistview);
        list.performItemClick(list.getChildAt(position), position, 0);
        Dialogs.tap(R.id.OkButton);
        Dialogs.tap(drive);
    }

    @Test
    public void exportedToFolderAndSecureFolderImportedFromVcf() throws Exception {
        File primary = BackupTest.primary();
        new File(primary, "Docs").mkdirs();
        ContactsProvider contacts = Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
        contacts.addContact("Ann", "Lee", "555-0101", "555-0102");
        contacts.addContact("Bob", "Ray", "555-0200");
        MainActivity activity = AppStart.launch();

        choose(activity, 1, R.id.locallayout);
        ListView devices = Dialogs.top().findViewById(R.id.dialoglistview);
        devices.performItemClick(devices.getChildAt(0), 0, 0);  // the primary storage
        AppStart.idle(500);
        row("Docs");
        Dialogs.tap(R.id.OkButton);
        Dialogs.await(activity.getString(R.string.ILMessageTipBackUpSuccess));
        Dialogs.tap(R.id.CancelButton);  // its OK, so that the next await waits for the secure export's own message
        File[] exported = new File(primary, "Docs").listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().matches("Contacts_\\d{4}(_\\d\\d){5}\\.vcf"));
        String vcards = "";
        for (int i = 0; i < 50 && !vcards.contains("FN:Bob Ray"); i++) {
            Thread.sleep(20);  // written on the export's own thread
            vcards = new String(Files.readAllBytes(exported[0].toPath()), StandardCharsets.UTF_8);
        }
        assertEquals(2, vcards.split("BEGIN:VCARD").length - 1);  // Ann's two phone rows give one card
        assertTrue(vcards.contains("FN:Ann Lee\r\nTEL;TYPE=cell:555-0101\r\nTEL;TYPE=cell:555-0102\r\nEND:VCARD"));
        assertTrue(vcards.contains("FN:Bob Ray\r\nTEL;TYPE=cell:555-0200\r\nEND:VCARD"));

        Files.write(new File(primary, "Docs/notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        choose(activity, 0, R.id.locallayout);
        devices = Dialogs.top().findViewById(R.id.dialoglistview);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        AppStart.idle(500);
        row("Docs");
        assertFalse(Dialogs.top().findViewById(R.id.OkButton).isEnabled());
        row("notes.txt");
        assertFalse(Dialogs.top().findViewById(R.id.OkButton).isEnabled());
        row(exported[0].getName());
        assertTrue(Dialogs.top().findViewById(R.id.OkButton).isEnabled());
        Dialogs.tap(R.id.OkButton);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        assertEquals(Uri.fromFile(exported[0]), view.getData());

        stick.attach();
        AppStart.idle(6000);  // the drawer takes the stick in
        choose(activity, 1, R.id.linkusblayout);
        Dialogs.fill(R.id.OkButton, "pw", "pw");
        Dialogs.fill(R.id.OkButton, "blue");
        Dialogs.tap(R.id.OkButton);
        Dialogs.await(activity.getString(R.string.ILMessageTipBackUpSuccess));
        File[] secured = new File(stick.root(), "securefolder").listFiles();
        for (int i = 0; i < 100 && (secured == null || secured.length == 0); i++) {
            Thread.sleep(20);  // the success message comes before the export's own thread has copied the card in
            secured = new File(stick.root(), "securefolder").listFiles();
        }
        assertEquals(1, secured.length);
        assertFalse(new String(Files.readAllBytes(secured[0].toPath()), StandardCharsets.ISO_8859_1).contains("FN:Ann Lee"));

        // Imported from the secure folder: the contacts app is handed the decrypted copy.
        choose(activity, 0, R.id.linkusblayout);
        Dialogs.fill(R.id.OkButton, "pw");
        row(secured[0].getName());
        Dialogs.tap(R.id.OkButton);
        view = shadowOf(activity).getNextStartedActivity();
        for (int i = 0; i < 100 && view == null; i++) {
            Thread.sleep(20);  // copied out on the copy's own thread
            AppStart.idle(100);
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("text/x-vcard", view.getType());
        assertEquals(vcards, new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
