/*
 * Plays the scanned songs through the app's player and checks the playback state that
 * ILPlayerMgr.getPlayingInfo reports after each control. ShadowMediaPlayer first gets media info
 * for each file, then the Songs tab is opened and the cover cache is checked. A touch on a row
 * yields the player's start intent, which Robolectric turns into an AudioPlayerActivity. Forward,
 * back, play, seek, repeat and shuffle are asserted through playing(), which flattens the state
 * bundle into one string. The drawer's mini player and the notification's content view then act on
 * that same state, and every action is followed by idling so posted work finishes before the
 * check.
 */
package com.belvelix.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.component.imageview.LocalImageCache;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILPlayerMgr;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.ILUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A song tapped in the Songs tab plays in AudioPlayerActivity through MusicService; the drawer's mini player and the notification drive the same service. */
@RunWith(RobolectricTestRunner.class)
public class PlayMusicTest {

    /** What MusicService reports: song, state (1 playing, 3 paused), position, shuffle and repeat. */
    static String playing() {
        Bundle b = ILPlayerMgr.getPlayingInfo();
        // For example, a.mp3 playing with both switches on reads "a.mp3 1 shuffle repeat"; a
        // switch adds text only when true, so "a.mp3 3" means a.mp3 paused with neither on.
        return b.getString("BK_MUSIC_NAME") + " " + b.getInt("BK_STATE") + (b.getBoolean("BK_SWITCH_RANDOM") ? " shuffle" : "")
                + (b.getBoolean("BK_SWITCH_LOOP") ? " repeat" : "");
    }

    /** Waits for the cache worker's file, which its writer thread may still be writing. */
    static Bitmap cover(LocalImageCache cache, String key) throws InterruptedException {
        // Up to 100 reads, 50 ms apart, about five seconds in all, before giving up with null,
        // which the caller's assertNotNull reports.
        for (int i = 0; i < 100; i++) {
            try {
                Bitmap found = cache.get(key);
                if (found != null) {
                    return found;
                }
            } catch (RuntimeException partlyWritten) {
                // read again
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void tap(View view) {
        view.performClick();
        AppStart.idle(1000);
    }

    /**
     * A finger's tap at the view's centre, dispatched to its window, which hands it to whatever is on top there. A frame
     * is drawn first, as the screen shows one before a finger lands: the pager's page scroll moves on as frames are drawn.
     */
    static void touch(View view) {
        View window = view.getRootView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The location in the window plus half the size gives the centre: a view at (0, 120) sized
        // 480 by 96 is touched at (240, 168).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // DOWN at time 0 and UP at 50 ms on the same point, so the handlers see a short tap rather
        // than a move or a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle(1000);
    }

    @Test
    public void playerMiniPlayerAndNotification() throws Exception {
        MainActivity activity = MusicLibraryTest.openMusic();
        File root = Environment.getExternalStorageDirectory();
        for (String song : new String[] {"a", "b", "c"}) {
            String path = new File(root, "Music/" + song + ".mp3").getAbsolutePath();
            // Robolectric's ShadowMediaPlayer needs media info for each data source it is given,
            // looked up by that source; each of openMusic's three files is set to 60 seconds with
            // no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ListView songs = MusicLibraryTest.tab(activity, 2, FragmentMusicSongs.class);

        // The listed songs' covers are cached under their artist and album for the other tabs.
        LocalImageCache covers = LocalImageCache.getCacheForSD(root.getAbsolutePath());
        assertNotNull(cover(covers, "/acb0c59b-1ff9-4426-9fb0-0a3d5f7af9c9_Album B"));
        assertNotNull(cover(covers, "/eac53baf-c3a4-457b-bea3-c5eea6ee7f00_Artist C"));
        // The third key is the file's path joined to its modified time cut to whole seconds:
        // 1234567 ms gives 1234000.
        assertNotNull(cover(covers, "/Music/b.mp3-" + new File(root, "Music/b.mp3").lastModified() / 1000 * 1000));

        touch(PlayListTest.row(songs, 1));
        // The tap starts another activity instead of playing here; Robolectric only records that
        // start, so the intent is taken from the shadow and the player is built from it by hand.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a tap on a song opens the player", play);
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, play).setup().get();
        AppStart.idle(1000);
        assertEquals("a.mp3 1", playing());
        tap(player.findViewById(R.id.music_forward));
        assertEquals("b.mp3 1", playing());
        tap(player.findViewById(R.id.music_backward));
        // Forward then backward lands back on a.mp3, playing (state 1) throughout.
        assertEquals("a.mp3 1", playing());
        tap(player.findViewById(R.id.music_play));
        // music_play toggles: playing (1) becomes paused (3), and a second press plays again.
        assertEquals("a.mp3 3", playing());
        tap(player.findViewById(R.id.music_play));
        assertEquals("a.mp3 1", playing());
        SeekBar bar = player.findViewById(R.id.music_seekbar_duration);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called in the order a real drag produces: start, a change with fromUser
        // true, then stop.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 30, true);
        drag.onStopTrackingTouch(bar);
        AppStart.idle(100);
        // Progress 30 on a 60-second song lands at 30000 ms, within 500 ms, so the seek bar's
        // progress counts seconds.
        assertEquals(30000, ILPlayerMgr.getPlayingInfo().getInt("BK_MUSIC_POSITION"), 500);
        tap(player.findViewById(R.id.music_repeat));
        tap(player.findViewById(R.id.music_shuffle));
        // Only the tail is checked: both switches on and playing, whatever the song part reads.
        assertTrue(playing(), playing().endsWith(" 1 shuffle repeat"));

        // The drawer's mini player follows the service, and its buttons drive it.
        AppStart.idle(5000);
        View drawer = activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.drawermusiclayout).getVisibility());
        // Every song name here is five characters long, such as a.mp3, so the first five
        // characters are the song.
        String song = playing().substring(0, 5);
        assertEquals(song, ((TextView) drawer.findViewById(R.id.songname)).getText().toString());
        tap(drawer.findViewById(R.id.play));
        assertEquals(song + " 3 shuffle repeat", playing());
        tap(drawer.findViewById(R.id.forward));
        // Forward must change the song and keep it playing; which song comes next is not checked,
        // since shuffle is on.
        assertTrue(playing(), !playing().startsWith(song) && playing().contains(" 1 "));

        // The notification's pause button starts the service with its command, as the system delivers it.
        Application app = RuntimeEnvironment.getApplication();
        // The one-element array lets the anonymous connection hand the service out; it stays null
        // until idling delivers onServiceConnected.
        final MusicService[] service = new MusicService[1];
        app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { service[0] = ((MusicService.Access) binder).getService(); }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        AppStart.idle(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated into real views so that its buttons can be
        // clicked.
        View controls = shadowOf(notifications).getNotification(MusicService.MUSIC_CONTROL_ID).contentView.apply(app, new FrameLayout(app));
        assertEquals(playing().substring(0, 5), ((TextView) controls.findViewById(R.id.music_name)).getText().toString());
        // Cleared so the next recorded start is the one the pause button sends, not an earlier
        // start.
        shadowOf(app).clearStartedServices();
        controls.findViewById(R.id.music_pause).performClick();
        // Robolectric records startService without delivering it, so the recorded intent is passed
        // to onStartCommand by hand, with start id 1.
        service[0].onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertTrue(playing(), playing().contains(" 3 "));
    }
}
