/*
 * Tests the two share routes of the local file list: the share list in a row's popup and the
 * upload list of the selection's action bar. Each test writes files under the emulated external
 * storage root, starts MainActivity through LocalFilesTest.start and waits until the sorted names
 * match. It then taps a target and reads the intent the app started from the shadow application,
 * checking its action, package, type and EXTRA_STREAM URIs. The share and message helpers read the
 * latest dialog, so they only work after a popup or tip has opened one.
 */
package com.belvelix.ui.files;

import static com.belvelix.ui.files.LocalFilesTest.act;
import static com.belvelix.ui.files.LocalFilesTest.await;
import static com.belvelix.ui.files.LocalFilesTest.dialog;
import static com.belvelix.ui.files.LocalFilesTest.image;
import static com.belvelix.ui.files.LocalFilesTest.names;
import static com.belvelix.ui.files.LocalFilesTest.popup;
import static com.belvelix.ui.files.LocalFilesTest.row;
import static com.belvelix.ui.files.LocalFilesTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Files leave the app through the share targets (ShareFactory, ShareContext): the intent carries the chosen files. */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {

    /**
     * Files written here are what the list shows, and uri() builds the expected stream URIs from
     * this same directory.
     */
    final File root = Environment.getExternalStorageDirectory();
    final Application app = RuntimeEnvironment.getApplication();

    /** Taps a row of the popup's share list. */
    static void share(int position) {
        // This reads the latest dialog's list, so a popup's share button must have opened it
        // first; getView builds a real row so the click listener receives a bound view.
        ListView targets = dialog().findViewById(R.id.dialoglistview);
        targets.performItemClick(targets.getAdapter().getView(position, null, targets), position, 0);
    }

    /**
     * Builds a file URI in the same form the share intents carry; for example, uri("p.jpg") is a
     * file URI for the path root/p.jpg.
     */
    Uri uri(String name) {
        return Uri.fromFile(new File(root, name));
    }

    /**
     * Reads the latest dialog's message text, which is where a refused share shows its tip.
     */
    static String message() {
        return ((TextView) dialog().findViewById(R.id.dialogmessage)).getText().toString();
    }

    @Test
    public void popupSharesAPhotoByMailAndToFacebookButNotAFolder() throws Exception {
        image(new File(root, "p.jpg"));
        new File(root, "docs").mkdirs();
        MainActivity a = LocalFilesTest.start();
        // names() sorts, so the folder and the photo compare alphabetically whatever order the
        // adapter uses.
        await(() -> names(a).equals(List.of("docs", "p.jpg")));

        popup(a, "p.jpg", R.id.btn_share);
        share(0);  // mail
        // getNextStartedActivity consumes the intent it returns, so each share below reads only
        // the intent its own tap started.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail route wraps its intent in a chooser, and the inner intent uses SEND_MULTIPLE
        // even for a single file, so EXTRA_STREAM holds a list of one URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(List.of(uri("p.jpg")), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        popup(a, "p.jpg", R.id.btn_share);
        share(1);  // Facebook
        // Row 1 starts its intent directly, with no chooser: a single SEND with an explicit
        // package, the JPEG type and one stream URI.
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("image/jpeg", facebook.getType());
        assertEquals(uri("p.jpg"), facebook.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // A folder's share starts no intent; the popup shows a tip dialog instead.
        popup(a, "docs", R.id.btn_share);
        assertEquals(app.getString(R.string.ILMessageTipFolderCantBeShared), message());
    }

    @Test
    public void selectedFilesSharedByMailAndToCloudApps() throws Exception {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        MainActivity a = LocalFilesTest.start();
        await(() -> names(a).equals(List.of("a.txt", "b.txt")));
        // A tap on the thumbnail selects the row instead of opening the file, and the action bar
        // then works on both selected files.
        row(a, "a.txt").findViewById(R.id.filethumb).performClick();
        row(a, "b.txt").findViewById(R.id.filethumb).performClick();

        act(a, R.id.action_upload);
        // act() opens the upload list as a ListPopupWindow, and the latest one holds the targets.
        ListView targets = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertFalse(targets.getAdapter().isEnabled(3));  // Facebook and Twitter take one photo or video
        assertFalse(targets.getAdapter().isEnabled(4));
        // A null view is enough here, because the list's item-click handler only needs the
        // position; row 2 is mail.
        targets.performItemClick(null, 2, 2);  // mail
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(List.of(uri("a.txt"), uri("b.txt")), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        act(a, R.id.action_upload);
        // Row 5 sends both selected files at once, with an explicit package and SEND_MULTIPLE.
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 5, 5);  // Dropbox
        Intent dropbox = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, dropbox.getAction());
        assertEquals("com.dropbox.android", dropbox.getPackage());
        assertEquals(List.of(uri("a.txt"), uri("b.txt")), dropbox.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, so tapping row 7 ends in the tip dialog and not in a started intent.
        shadowOf(app).checkActivities(true);  // OneDrive is not installed
        act(a, R.id.action_upload);
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 7, 7);
        assertEquals(app.getString(R.string.ILMessageTipOneDrive), message());
    }
}
