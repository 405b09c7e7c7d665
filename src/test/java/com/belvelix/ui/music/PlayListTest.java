/*
 * Drives the playlist flow on top of the library that MusicLibraryTest.openMusic builds: a name
 * dialog, a song-picker dialog, the playlist's detail list, and then two deletions checked on
 * screen and through ILPlayListInfoDAO. tapMenu and tap act and then idle, and row maps an adapter
 * position to the child view the ListView currently lays out. The steps depend on order: the
 * picker appears only after the name is confirmed, and the second deletion starts from the Music
 * tabs reopened through the drawer.
 */
package com.belvelix.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvelix.AppStart;
import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Playlist tab: a named playlist gets songs through FragmentDialogSongs; its songs, then the playlist itself, are selected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

    /** Taps an action bar item as the framework does: its own listener, then the activity's. */
    static void tapMenu(MainActivity activity, int id) {
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        AppStart.idle(500);
    }

    static void tap(View view) {
        view.performClick();
        AppStart.idle(500);
    }

    static View row(ListView list, int i) {
        // Children exist only for laid-out rows, so position i is shifted by the first visible
        // position; with first visible 2, position 3 is child 1, and a row off screen gives null.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    @Test
    public void createFillSelectAllAndDelete() throws Exception {
        MainActivity activity = MusicLibraryTest.openMusic();
        MusicLibraryTest.tab(activity, 3, FragmentMusicPlayList.class);
        // On this tab the grid slot of the action bar opens the new-playlist name dialog.
        tapMenu(activity, R.id.action_grid);
        Dialog name = ShadowDialog.getLatestDialog();
        View ok = name.findViewById(R.id.OkButton);
        // OK stays disabled while the name field is empty and becomes enabled once it has text.
        assertFalse("no playlist without a name", ok.isEnabled());
        ((EditText) name.findViewById(R.id.foldername)).setText("Road");
        assertTrue(ok.isEnabled());
        tap(ok);

        Dialog songs = ShadowDialog.getLatestDialog();
        assertTrue(songs.getClass().getName(), songs.isShowing());
        ListView pick = songs.findViewById(R.id.dialoglistview);
        // The picker lists c.mp3 first, so rows 0 and 1 pick c.mp3 and a.mp3, which the playlist
        // later shows as a.mp3, c.mp3.
        assertEquals("[c.mp3, a.mp3, b.mp3]", MusicLibraryTest.texts(pick, R.id.filename).toString());
        row(pick, 0).performClick();
        row(pick, 1).performClick();
        tap(songs.findViewById(R.id.OkButton));

        ListView lists = MusicLibraryTest.tab(activity, 3, FragmentMusicPlayList.class);
        assertEquals("[Road]", MusicLibraryTest.texts(lists, R.id.playlistname).toString());
        // The info line counts the two songs picked above.
        assertEquals("[2 songs]", MusicLibraryTest.texts(lists, R.id.playlistinfo).toString());
        tap(row(lists, 0));
        assertEquals("Road", activity.getActionBar().getTitle());
        ListView inList = activity.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listView1);
        assertEquals("[a.mp3, c.mp3]", MusicLibraryTest.texts(inList, R.id.textview1).toString());

        // Long press starts selecting, a tap picks one song, check-all the rest; Delete, confirmed.
        row(inList, 0).performLongClick();
        tap(row(inList, 0));
        // Once selecting has started, the same menu ids take new meanings: action_grid checks all
        // and action_play deletes, and the latest dialog's OK confirms.
        tapMenu(activity, R.id.action_grid);
        tapMenu(activity, R.id.action_play);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.OkButton));
        // The playlist itself survives its songs, so get(0) still finds it, and the DAO answers
        // null rather than an empty list when no songs are left.
        assertNull(ILPlayListInfoDAO.querySongsByPlyId(activity, ILPlayListInfoDAO.queryAllPlayListInfo(activity).get(0).playlist_id));
        assertEquals(0, inList.getAdapter().getCount());

        MusicLibraryTest.music(activity);
        lists = MusicLibraryTest.tab(activity, 3, FragmentMusicPlayList.class);
        // The same long press and tap selection, applied here to the Road row of the Playlist tab.
        row(lists, 0).performLongClick();
        tap(row(lists, 0));
        tapMenu(activity, R.id.action_play);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.OkButton));
        // queryAllPlayListInfo answers null once no playlist is left.
        assertNull(ILPlayListInfoDAO.queryAllPlayListInfo(activity));
        assertEquals(0, MusicLibraryTest.tab(activity, 3, FragmentMusicPlayList.class).getAdapter().getCount());
    }
}
