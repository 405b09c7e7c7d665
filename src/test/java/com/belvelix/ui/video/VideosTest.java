/*
 * Checks the Videos grid over the primary storage after the start's scan has found three videos.
 * videos writes the files, gives each a duration through ShadowMediaMetadataRetriever, starts the
 * app, and waits until the metadata database holds three video rows and the grid shows three
 * names. The first test taps videos: an mp4 opens VideoPlayerActivity, while a mov first gets a
 * no-app dialog and, once a viewer for video/quicktime is registered, a chooser. The second test
 * selects by long press and uses the selection bar to copy one video into Backup and delete
 * another, waiting each time until files and grid agree.
 */
package com.belvelix.ui.video;

import static com.belvelix.ui.files.LocalFilesTest.await;
import static com.belvelix.ui.files.LocalFilesTest.chooseLocalFolder;
import static com.belvelix.ui.files.LocalFilesTest.dialog;
import static com.belvelix.ui.files.LocalFilesTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvelix.AppStart;
import com.belvelix.dao.ILFileMetaInfoDAO;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.files.LocalFilesTest;
import com.belvelix.ui.files.VideoPlayerActivity;
import com.belvelix.util.ILUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/** Videos of the primary storage, as the start's metadata scan finds them: the grid, playing, a format for another app, export and delete. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * root is read when the test object is created, before videos writes anything under it.
     */
    final File root = Environment.getExternalStorageDirectory();
    final Application app = RuntimeEnvironment.getApplication();

    /** Three short videos on the primary storage; the app opens on Videos once they are scanned. */
    MainActivity videos() throws Exception {
        // Backup is created in advance so that chooseLocalFolder can pick it during export.
        new File(root, "Backup").mkdirs();
        for (String name : new String[] {"a.mp4", "b.mov", "c.mp4"}) {
            String path = write(new File(root, "Movies/" + name), "video").getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
        MainActivity a = LocalFilesTest.start();
        String db = root + ILUtil.SDCARD_METADB_FILE;
        // await polls the condition; scanned returns 0 until the scan's table exists.
        await(() -> scanned(a, db) == 3);
        LocalFilesTest.drawer(a, R.string.ILMessageCodeUILayoutVideos);
        await(() -> shown(a).size() == 3);
        return a;
    }

    static int scanned(Activity a, String db) {
        try {
            return ILFileMetaInfoDAO.queryMetaInfoByType(a, db, ILMetaType.META_VIDEO, "file_meta").size();
        } catch (RuntimeException e) {
            return 0;  // the scan has not made its tables yet
        }
    }

    static GridView grid(Activity a) {
        return a.findViewById(R.id.photogridview);
    }

    /** The video names the grid shows, sorted. */
    static List<String> shown(Activity a) {
        GridView g = grid(a);
        List<String> names = new ArrayList<String>();
        // The null check yields an empty list while the Videos grid is not yet shown, so await
        // keeps polling instead of throwing.
        for (int i = 0; g != null && i < g.getAdapter().getCount(); i++) {
            names.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.videoname)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns the adapter position, which is not the sorted order that shown returns.
     */
    static int position(Activity a, String name) {
        GridView g = grid(a);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.videoname)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no video " + name);
    }

    static void tap(Activity a, String name) {
        GridView g = grid(a);
        int i = position(a, name);
        // The position is passed as both the position and the id.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
    }

    /** A finger held on the video until the grid takes it as a long press. */
    static void longPress(Activity a, String name) {
        GridView g = grid(a);
        // Grid children are only the laid-out cells, so the child index is the position minus the
        // first visible one; a cell off screen gives null.
        View cell = g.getChildAt(position(a, name) - g.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Both events share the same down time, so the grid treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout lets the grid's pending long-press check fire while
        // the finger is still down.
        AppStart.idle(ViewConfiguration.getLongPressTimeout() + 200);
        g.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle(100);
    }

    @Test
    public void gridPlaysAVideoAndHandsAnotherFormatToAViewer() throws Exception {
        MainActivity a = videos();
        // The names arrive sorted, whatever order the grid holds them in.
        assertEquals(List.of("a.mp4", "b.mov", "c.mp4"), shown(a));

        tap(a, "a.mp4");
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(new File(root, "Movies/a.mp4").getAbsolutePath(),
                shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

        tap(a, "b.mov");  // no app for it yet
        assertEquals(a.getString(R.string.ILMessageTipNoApp),
                ((TextView) dialog().findViewById(R.id.dialogmessage)).getText().toString());
        ComponentName viewer = new ComponentName("org.example.player", "org.example.player.Play");
        // Registering the activity and an ACTION_VIEW filter for video/quicktime makes a viewer
        // resolvable, so the second tap gets a chooser.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/quicktime");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        tap(a, "b.mov");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a view intent whose data is the file Uri of b.mov.
        assertEquals(Uri.fromFile(new File(root, "Movies/b.mov")),
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getData());
    }

    /** Taps an icon of the selection's action bar. */
    static void act(Activity a, int id) {
        Object fragment = a.getFragmentManager().findFragmentById(R.id.container);
        ((ActionMode) ReflectionHelpers.getField(fragment, "multiChoiceAction")).getMenu().performIdentifierAction(id, 0);
        AppStart.idle(100);
    }

    @Test
    public void aSelectedVideoExportedToAFolderAndAnotherDeleted() throws Exception {
        MainActivity a = videos();

        longPress(a, "a.mp4");
        act(a, R.id.action_upload);
        ListPopupWindow actions = ShadowListPopupWindow.getLatestListPopupWindow();
        actions.getListView().performItemClick(null, 0, 0);  // Copy
        chooseLocalFolder("Backup");
        await(() -> new File(root, "Backup/a.mp4").exists());  // the copy is scanned as a video too
        // The copy adds a second "a.mp4" name; waiting for four laid-out children also ensures
        // longPress can find c.mp4's cell.
        await(() -> shown(a).equals(List.of("a.mp4", "a.mp4", "b.mov", "c.mp4")) && grid(a).getChildCount() == 4);
        longPress(a, "c.mp4");
        act(a, R.id.action_grid);  // the trash icon of the selection bar
        // OK confirms the delete dialog.
        dialog().findViewById(R.id.OkButton).performClick();
        // The wait covers both the file's removal and the grid dropping its entry.
        await(() -> !new File(root, "Movies/c.mp4").exists() && shown(a).equals(List.of("a.mp4", "a.mp4", "b.mov")));
    }
}
