/*
 * Exercises the Music screen under Robolectric. openMusic writes three tagged songs, starts the
 * app, waits until the metadata database holds three music entries and then opens Music from the
 * drawer. tab selects an action-bar tab and returns the list of the fragment of the requested
 * class, and texts reads one TextView from every adapter row, so the assertions compare whole
 * lists as strings. The test walks the five tabs, filters the songs by a query, and opens the
 * artist and genre detail screens. Music is reopened between the two detail screens so the tab bar
 * is back for the genre tab.
 */
package com.belvelix.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.usbmetadata.MetaDataScanTest;
import com.belvelix.util.ILUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Music row: tabs built from metaData.db, the detail screens of an artist and a genre, and search in songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /** Scans three songs, then opens the Music row. */
    public static MainActivity openMusic() throws Exception {
        File root = MetaDataScanTest.storage();
        // Artist A has two songs and Jazz has two songs, which the artist detail (two rows) and
        // the Jazz list (b.mp3, c.mp3) assert below.
        MetaDataScanTest.song(new File(root, "Music/a.mp3"), "Song A", "Artist A", "Album A", "Rock");
        MetaDataScanTest.song(new File(root, "Music/b.mp3"), "Song B", "Artist A", "Album B", "Jazz");
        MetaDataScanTest.song(new File(root, "Music/c.mp3"), "Song C", "Artist C", "Album C", "Jazz");
        MainActivity activity = AppStart.launch();
        // The count 3 matches the three songs written above, so the tabs are opened only once
        // every song is in the database.
        MetaDataScanTest.await(root + ILUtil.SDCARD_METADB_FILE, ILMetaType.META_MUSIC, 3);
        music(activity);
        return activity;
    }

    /** A finger on the opened drawer taps its Music row; the drawer's slides have no frames under Robolectric, so they are ended at once. */
    static void music(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        ((ListView) activity.findViewById(R.id.drawerlistview)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutMusic);
        drawer.closeDrawer(Gravity.START, false);
        AppStart.idle(1000);
    }

    /** Selects a tab as a tap on it would, and waits for its list. */
    public static ListView tab(MainActivity activity, int index, Class<?> fragment) throws Exception {
        activity.getActionBar().setSelectedNavigationItem(index);
        // Real time passes before idling, so work posted with a delay or from another thread is
        // due by the time the idle runs.
        Thread.sleep(300);
        AppStart.idle(1000);
        // This lookup uses the same musiclistview id for every tab, so the fragment class is what
        // picks one; the first fragment of that class in the support manager's list wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(R.id.musiclistview);
            }
        }
        // Reached when no fragment of that class is present, for example when the tab did not
        // switch; the failure names the class.
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /**
     * Each row is built fresh through getView with no recycled view, so every adapter item is
     * read, not only the rows laid out on screen; an empty adapter gives [].
     */
    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tabsDetailScreensAndSearch() throws Exception {
        MainActivity activity = openMusic();
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        // Five tabs, at the indices used below: artist 0, album 1, songs 2, playlist 3, genre 4.
        assertEquals(5, bar.getTabCount());
        assertEquals("[Album A, Album B, Album C]", texts(tab(activity, 1, FragmentMusicAlbum.class), R.id.tvtitle).toString());
        // No playlist has been made yet, so the Playlist tab starts empty.
        assertEquals(0, tab(activity, 3, FragmentMusicPlayList.class).getAdapter().getCount());
        // Three songs give two genres: Jazz appears once though two songs carry it, and it sorts
        // before Rock.
        assertEquals("[Jazz, Rock]", texts(tab(activity, 4, FragmentMusicGenre.class), R.id.textview1).toString());
        ListView songs = tab(activity, 2, FragmentMusicSongs.class);
        assertEquals(3, songs.getAdapter().getCount());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Rows show file names, so the query b.mp3 leaves one row in the songs list fetched above.
        search.setQuery("b.mp3", true);
        Thread.sleep(300);
        AppStart.idle(1000);
        assertEquals("[b.mp3]", texts(songs, R.id.song).toString());

        ListView artists = tab(activity, 0, FragmentMusicArtist.class);
        assertEquals("[Artist A, Artist C]", texts(artists, R.id.tvtitle).toString());
        // The click goes to the right-hand layout of Artist A's row; the detail opens in the
        // container of the framework fragment manager, not the support manager that holds the
        // tabs.
        artists.getAdapter().getView(0, null, artists).findViewById(R.id.rightlayout).performClick();
        Thread.sleep(300);
        AppStart.idle(1000);
        View detail = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Artist A", ((TextView) detail.findViewById(R.id.tvartist)).getText().toString());
        // Artist A owns a.mp3 and b.mp3, hence two rows.
        assertEquals(2, ((ListView) detail.findViewById(R.id.listView1)).getAdapter().getCount());

        // The detail screen replaced the tabs, so Music is opened again before the Genre tab is
        // read.
        music(activity);
        ListView genres = tab(activity, 4, FragmentMusicGenre.class);
        genres.getAdapter().getView(0, null, genres).performClick();
        Thread.sleep(300);
        AppStart.idle(1000);
        android.app.Fragment genre = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(genre instanceof FragmentMusicGenreDetail);
        List<String> jazz = texts((ListView) genre.getView().findViewById(R.id.musiclistview), R.id.song);
        // Sorted so that only membership is checked, not the order in which the detail lists
        // Jazz's two files.
        Collections.sort(jazz);
        assertEquals("[b.mp3, c.mp3]", jazz.toString());
    }
}
