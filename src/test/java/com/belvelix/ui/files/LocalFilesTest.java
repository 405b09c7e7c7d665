/*
 * Drives the local file browser of MainActivity under Robolectric and provides the static helpers
 * that FileShareTest reuses. Files are listed and copied on worker threads whose results are
 * posted to the main looper, so every UI action is paired with await, which idles the looper and
 * sleeps until the list or the disk matches. Lists are read by asking the adapter for each row
 * view and its filename text. Dialog helpers always act on the latest dialog or popup, so they
 * must be called in the order the screens open. The tests cover browsing primary and SD-card
 * folders, opening each file kind, popup copy, move and delete, selection copy and delete, and the
 * action bar's new folder, sort and search.
 */
package com.belvelix.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.dialog.MyFragmentDialog;
import com.belvelix.util.MySharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Local files from the drawer's Files rows: browsing, opening, and the per-file and selection actions. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /**
     * Holds the SD card's folder, which is kept apart from the emulated primary storage root.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    final File root = Environment.getExternalStorageDirectory();
    final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper, where the workers' results arrive, until the condition holds (at least 10 s of the workers' time). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round idles 50 ms of looper time and sleeps 25 ms of real time, so 400 rounds give
        // the workers 10 s of real time and the looper 20 s; the loop stops as soon as the
        // condition holds, and the final check fails with "timed out".
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppStart.idle(50);
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Launches the app as a new process would, with no preferences cached from an earlier test, and
     * closes the drawer it opens at start, as a swipe of the user's does.
     */
    public static MainActivity start() {
        // The field is set by name through reflection, so renaming it in MySharedPreferences
        // breaks this only at run time.
        ReflectionHelpers.setStaticField(MySharedPreferences.class, "m_SharedPreferences", null);
        MainActivity a = AppStart.launch();
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Without these frames the closing slide would still be running, and taps on the list
        // could land under the drawer.
        frames(a);
        return a;
    }

    /** Opens the drawer, taps its row and lets the drawer slide closed. */
    public static void drawer(MainActivity a, int label) {
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(a);
        // The row is found by its label's string resource.
        AppStart.drawer(a, label);
        frames(a);
    }

    /** Draws frames, as the screen would, so the drawer's slides run to their end. */
    public static void frames(Activity a) {
        View screen = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Forty frames of 16 ms advance about 640 ms of looper time, and drawing each frame lets
        // draw-driven animations step forward.
        for (int i = 0; i < 40; i++) {
            AppStart.idle(16);
            screen.draw(new Canvas(bitmap));
        }
    }

    /**
     * This creates any missing parent folders and returns the same file so calls can be chained;
     * the text is written in the platform's default charset.
     */
    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    public static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        // This writes a real 8 by 6 JPEG at quality 90, so viewers can decode it;
        // tappedFilesOpenInTheirViewers checks the width of 8.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.filelistview);
    }

    /** The file names the list shows, in its order, leaving out the app's own Android folder. */
    static List<String> shown(Activity a) {
        ListView l = list(a);
        List<String> names = new ArrayList<String>();
        // A missing list or adapter gives an empty result instead of an exception, so await keeps
        // polling while the fragment is still loading.
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            names.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.filename)).getText().toString());
        }
        // remove(Object) drops only the first "Android" entry.
        names.remove("Android");
        return names;
    }

    /**
     * Returns a sorted copy for order-free comparisons, while shown() keeps the adapter's order
     * for the sort and search checks.
     */
    static List<String> names(Activity a) {
        List<String> names = shown(a);
        Collections.sort(names);
        return names;
    }

    /** The row of the named file, as the adapter binds it. */
    static View row(Activity a, String name) {
        return row(list(a), name);
    }

    static View row(ListView l, String name) {
        // This returns the first row whose filename text matches, and throws an AssertionError if
        // no row matches.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            if (name.equals(((TextView) row.findViewById(R.id.filename)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the drive dialog's Local row, Primary, then the named folder in the folder dialog, and OK. */
    public static void chooseLocalFolder(String folder) throws Exception {
        // The drive list's row 0 is taken as Primary.
        dialog().findViewById(R.id.locallayout).performClick();
        ListView drives = dialog().findViewById(R.id.dialoglistview);
        drives.performItemClick(drives.getAdapter().getView(0, null, drives), 0, 0);
        // The folder dialog fills its list asynchronously, so this waits until a MyFragmentDialog
        // is on top and its list has an adapter.
        await(() -> dialog() instanceof MyFragmentDialog && ((ListView) dialog().findViewById(R.id.dialoglistview)).getAdapter() != null);
        Dialog top = dialog();
        row((ListView) top.findViewById(R.id.dialoglistview), folder).performClick();
        // Tapping a folder opens a new dialog for its contents, so this waits until the top dialog
        // differs from top by identity and its list is loaded, before OK confirms the folder.
        await(() -> dialog() != top && ((ListView) dialog().findViewById(R.id.dialoglistview)).getAdapter() != null);
        dialog().findViewById(R.id.OkButton).performClick();
    }

    /** Taps the row's info icon and then the popup's button. */
    static void popup(Activity a, String name, int button) {
        // The info icon opens a PopupWindow, which the shadow application reports as its latest
        // popup.
        row(a, name).findViewById(R.id.fileinfo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // Idling runs whatever the button posted, such as opening the folder or confirm dialog.
        AppStart.idle(100);
    }

    @Test
    public void primaryFilesIntoAFolderAndBackThenTheSdCardsAppFolder() throws Exception {
        // The SD card is a temporary folder, registered below as a mounted, removable, non-primary
        // volume so the drawer can offer it.
        File sd = tmp.newFolder("sdcard1");
        // The file sits under the app's own folder on the card, which the app-folder view opens at
        // files/.
        write(new File(sd, "Android/data/com.belvelix.imationlink/files/sub/x.txt"), "x");
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        write(new File(root, "docs/inner.txt"), "in");
        write(new File(root, "a.txt"), "a");

        MainActivity a = start();
        await(() -> names(a).equals(List.of("a.txt", "docs")));
        row(a, "docs").performClick();
        await(() -> names(a).equals(List.of("inner.txt")));
        // Opening a folder sets the action bar title to the folder's name, and Back returns to the
        // parent listing.
        assertEquals("docs", a.getActionBar().getTitle());
        a.onBackPressed();
        await(() -> names(a).equals(List.of("a.txt", "docs")));

        drawer(a, R.string.ILMessageCodeUILayoutSDCard);
        // The app-folder row is tapped right after the SD card row without opening the drawer
        // again.
        AppStart.drawer(a, R.string.ILMessageCodeUILayoutLINKApp);
        frames(a);
        // This view is served by FragmentListFilesV2, and it lists only "sub" because it starts at
        // the app's files folder.
        assertTrue(a.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentListFilesV2);
        await(() -> names(a).equals(List.of("sub")));
        row(a, "sub").performClick();
        await(() -> names(a).equals(List.of("x.txt")));
        a.onBackPressed();
        await(() -> names(a).equals(List.of("sub")));
    }

    @Test
    public void tappedFilesOpenInTheirViewers() throws Exception {
        File jpg = image(new File(root, "b.jpg"));
        write(new File(root, "song.mp3"), "ID3");
        write(new File(root, "clip.mp4"), "mp4");
        write(new File(root, "notes.txt"), "text");
        MainActivity a = start();
        // The four files have different types, so each tap below starts a different viewer.
        await(() -> names(a).size() == 4);

        row(a, "b.jpg").performClick();
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo activity loads its bitmap off the main thread, so await polls until a
        // BitmapDrawable is set.
        SinglePhotoActivity p = Robolectric.buildActivity(SinglePhotoActivity.class, photo).setup().get();
        await(() -> ((ImageView) p.findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.imageview)).getDrawable()).getBitmap().getWidth());

        // The song's media info must be registered before the tap, because the player activity is
        // given this path as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(root, "song.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(a, "song.mp3").performClick();
        Intent song = shadowOf(app).getNextStartedActivity();
        assertEquals(FileSingleAudioPlayer.class.getName(), song.getComponent().getClassName());
        FileSingleAudioPlayer s = Robolectric.buildActivity(FileSingleAudioPlayer.class, song).setup().get();
        assertEquals("song.mp3", ((TextView) s.findViewById(R.id.songname)).getText().toString());
        // The pause icon shows that playback started on its own.
        assertEquals(R.drawable.music_nowplaying_pauseicon,
                shadowOf(((ImageView) s.findViewById(R.id.music_play)).getDrawable()).getCreatedFromResId());

        row(a, "clip.mp4").performClick();
        Intent clip = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), clip.getComponent().getClassName());
        VideoPlayerActivity v = Robolectric.buildActivity(VideoPlayerActivity.class, clip).setup().get();
        assertEquals(new File(root, "clip.mp4").getAbsolutePath(),
                shadowOf((android.widget.VideoView) v.findViewById(R.id.videoView)).getVideoPath());

        row(a, "notes.txt").performClick();  // no app views text yet
        assertEquals(app.getString(R.string.ILMessageTipNoApp),
                ((TextView) dialog().findViewById(R.id.dialogmessage)).getText().toString());
        // Registers an activity with a VIEW filter for text/plain in the DEFAULT category, so the
        // same tap can now resolve and opens a chooser.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        row(a, "notes.txt").performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "notes.txt")), view.getData());
    }

    @Test
    public void popupCopiesOverADuplicateMovesAndDeletes() throws Exception {
        write(new File(root, "a.txt"), "new");
        write(new File(root, "b.txt"), "b");
        // docs/a.txt already exists, so copying a.txt into docs hits the duplicate case.
        write(new File(root, "docs/a.txt"), "old");
        write(new File(root, "old/sub/c.txt"), "c");
        MainActivity a = start();
        await(() -> names(a).equals(List.of("a.txt", "b.txt", "docs", "old")));

        popup(a, "a.txt", R.id.btn_copy);
        // A refreshed list gets a new adapter, so the old one is kept to detect when the refresh
        // has arrived.
        Adapter before = list(a).getAdapter();
        chooseLocalFolder("docs");
        assertEquals(app.getString(R.string.ILMessageTipDuplicateFile),
                ((TextView) dialog().findViewById(R.id.dialogmessage)).getText().toString());
        dialog().findViewById(R.id.OkButton).performClick();  // Continue: the copy takes the next free name
        // Because docs already holds a.txt, the copy is named with the next free suffix, so it
        // becomes a-01.txt with the content "new".
        await(() -> new String(read(new File(root, "docs/a-01.txt"))).equals("new") && list(a).getAdapter() != before);
        assertEquals("old", new String(read(new File(root, "docs/a.txt"))));
        assertTrue(new File(root, "a.txt").exists());

        popup(a, "b.txt", R.id.btn_move);
        chooseLocalFolder("docs");
        // The move removes b.txt from the list once the refresh arrives.
        await(() -> new File(root, "docs/b.txt").exists() && names(a).equals(List.of("a.txt", "docs", "old")));
        popup(a, "a.txt", R.id.btn_delete);
        // OK on the confirm dialog is what deletes the file.
        dialog().findViewById(R.id.OkButton).performClick();
        await(() -> !new File(root, "a.txt").exists() && names(a).equals(List.of("docs", "old")));

        popup(a, "old", R.id.btn_move);  // a folder moves whole: no empty tree stays behind
        chooseLocalFolder("docs");
        await(() -> new File(root, "docs/old/sub/c.txt").exists() && names(a).equals(List.of("docs")));
        assertFalse(new File(root, "old").exists());
    }

    @Test
    public void selectedFilesCopiedToAFolderAFolderNotIntoItselfAndDeleted() throws Exception {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        write(new File(root, "c.txt"), "c");
        new File(root, "docs").mkdirs();
        MainActivity a = start();
        await(() -> names(a).equals(List.of("a.txt", "b.txt", "c.txt", "docs")));

        row(a, "a.txt").findViewById(R.id.filethumb).performClick();
        row(a, "b.txt").findViewById(R.id.filethumb).performClick();
        act(a, R.id.action_upload);
        ListPopupWindow actions = ShadowListPopupWindow.getLatestListPopupWindow();
        // Row 0 of the selection's action list is Copy.
        actions.getListView().performItemClick(null, 0, 0);  // Copy
        Adapter before = list(a).getAdapter();
        chooseLocalFolder("docs");
        // sorted() makes the check independent of the order File.list returns.
        await(() -> List.of("a.txt", "b.txt").equals(sorted(new File(root, "docs").list())) && list(a).getAdapter() != before);

        row(a, "docs").findViewById(R.id.filethumb).performClick();
        act(a, R.id.action_upload);
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 0, 0);
        // Choosing docs as the target for docs itself gives the copy-into-itself tip instead of a
        // copy.
        chooseLocalFolder("docs");
        assertEquals(app.getString(R.string.ILMessageTipCopyIntoItself),
                ((TextView) dialog().findViewById(R.id.dialogmessage)).getText().toString());
        dialog().dismiss();
        row(a, "docs").findViewById(R.id.filethumb).performClick();  // unselected again

        row(a, "c.txt").findViewById(R.id.filethumb).performClick();
        act(a, R.id.action_grid);  // the trash icon of the selection bar
        // OK confirms deleting only c.txt, the sole row still selected.
        dialog().findViewById(R.id.OkButton).performClick();
        await(() -> !new File(root, "c.txt").exists() && names(a).equals(List.of("a.txt", "b.txt", "docs")));
    }

    /** Taps an icon of the selection's action bar. */
    static void act(MainActivity a, int id) {
        // Idling first lets the selection's action mode be set up, and idling afterwards runs the
        // work the action posted; the cast assumes the container holds a FragmentListFiles.
        AppStart.idle(100);
        ((FragmentListFiles) a.getFragmentManager().findFragmentById(R.id.container)).multiChoiceAction.getMenu()
                .performIdentifierAction(id, 0);
        AppStart.idle(100);
    }

    static List<String> sorted(String[] names) {
        // The List.of copy is immutable, so the names go into an ArrayList before sorting.
        List<String> list = new ArrayList<String>(List.of(names));
        Collections.sort(list);
        return list;
    }

    @Test
    public void newFolderSortAndSearchFromTheActionBar() throws Exception {
        write(new File(root, "b.txt"), "b");
        write(new File(root, "a.txt"), "a");
        write(new File(root, "c.txt"), "c");
        MainActivity a = start();
        // The files were written b, a, c but are shown a, b, c, so the list's default order is by
        // name, A to Z.
        await(() -> shown(a).equals(List.of("a.txt", "b.txt", "c.txt")));
        Menu menu = shadowOf(a).getOptionsMenu();

        menu.performIdentifierAction(R.id.action_play, 0);  // the new-folder slot
        AppStart.idle(100);
        ((EditText) dialog().findViewById(R.id.foldername)).setText("new");
        dialog().findViewById(R.id.OkButton).performClick();
        await(() -> new File(root, "new").isDirectory() && names(a).contains("new"));

        menu.performIdentifierAction(R.id.action_grid, 0);  // the sort slot
        ListView sorts = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The click goes to the row's listlayout view, which carries the handler, rather than to
        // the ListView item; row 1 gives names Z to A.
        sorts.getAdapter().getView(1, null, sorts).findViewById(R.id.listlayout).performClick();  // Z to A
        assertEquals(List.of("new", "c.txt", "b.txt", "a.txt"), shown(a));

        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("b", true);
        assertEquals(List.of("b.txt"), shown(a));
        search.collapseActionView();  // an empty search shows every file again
        assertEquals(List.of("a.txt", "b.txt", "c.txt", "new"), names(a));
    }

    /**
     * Any read error gives an empty array, so await can keep polling for a file that has not been
     * written yet without the check throwing.
     */
    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
