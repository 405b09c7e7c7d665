/*
 * Plays a song kept on a test storage server in FileSingleAudioPlayer and checks that it streams
 * from the server. The test starts a NasServer on a temporary folder, writes Music/one.mp3 and
 * activates the server. It lists /Music through the network file service and registers the entry's
 * authenticated URL with ShadowMediaPlayer. Then it builds the activity from the same extras that
 * a tap in a file list sends. It checks that the player reached STARTED, that the song name is
 * shown, and that the URL serves the exact bytes. tearDown resets the static active service and
 * saved profiles and stops the server, so later tests start without them.
 */
package com.belvelix.ui.files;

import static com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nas.server.NasServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A song on the storage server played in FileSingleAudioPlayer, streamed from the server. */
@RunWith(RobolectricTestRunner.class)
public class FileSingleAudioPlayerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned by the test and stopped in tearDown.
     */
    private NasServer server;

    @After
    public void tearDown() {
        // The active network file service is static, so it is cleared here to keep later tests
        // from reaching this server.
        ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
        ServerDiscoveryActivityTest.clearProfiles();
        server.stop();
    }

    @Test
    public void serverSongStreamedFromItsUrl() throws Exception {
        System.setProperty("nas.mdns", "false");
        AppStart.device();
        // Port 0 lets the system pick a free port.
        server = NasServer.start(tmp.newFolder(), 0, "UID-P", ServerDiscoveryActivityTest.USERS);
        // "song " is 5 bytes, so this is 5,000 bytes, which the last check compares whole against
        // the streamed response.
        byte[] song = "song ".repeat(1000).getBytes();  // the player stand-in decodes nothing
        new File(server.getRoot(), "Music").mkdir();
        Files.write(new File(server.getRoot(), "Music/one.mp3").toPath(), song);
        ILNetFileService fs = ServerDiscoveryActivityTest.activate(server);
        FileRoot.setFileRoot(fs);  // as the server's file list does

        AtomicReference<List<ILEntry>> listed = new AtomicReference<List<ILEntry>>();
        // listFilesV2 answers on a callback, so the list is stored in an AtomicReference and
        // until() polls for it.
        fs.listFilesV2(new ILNetFolder(fs.getCredentail(), "/Music"), (dir, e) -> listed.set(dir));
        assertTrue(until(() -> listed.get() != null));
        // Music holds only one file, so index 0 is one.mp3.
        ILNetFile one = (ILNetFile) listed.get().get(0);
        String url = one.getPathWithAuth();
        // ShadowMediaPlayer needs media info registered for a data source before the player is
        // given that source; here the duration is 5000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();
        // The create listener captures the MediaPlayer that the activity makes, so its shadow
        // state can be checked afterwards.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player.set(p));

        // The intent that a tap on a song in a file list sends (FilesListAdapter.onMusicClick).
        Bundle extras = new Bundle();
        // Both extra keys are string resources, so they must be read from the same resources the
        // activity uses; the raw cast lets the ILEntry list go in as a parcelable list.
        extras.putParcelableArrayList(RuntimeEnvironment.getApplication().getString(R.string.audiopath), (ArrayList) listed.get());
        extras.putInt(RuntimeEnvironment.getApplication().getString(R.string.musicindex), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSingleAudioPlayer.class).putExtras(extras);
        FileSingleAudioPlayer activity = Robolectric.buildActivity(FileSingleAudioPlayer.class, intent).setup().get();
        // Idling lets the posted prepare and start calls run before the state is checked.
        AppStart.idle(1000);

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.get()).getState());
        assertEquals("one.mp3", ((TextView) activity.findViewById(R.id.songname)).getText().toString());
        try (InputStream in = new URL(url).openStream()) {  // the player's URL streams the song with the session
            assertArrayEquals(song, in.readAllBytes());
        }
    }
}
