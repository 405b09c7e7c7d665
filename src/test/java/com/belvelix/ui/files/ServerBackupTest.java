/*
 * Backs up the phone's photos and videos to a test storage server through BackUpManager's server
 * path. The test points external storage at the app's storage root, reports free space through
 * ShadowStatFs, and writes a JPEG and a ten-frame MP4 into DCIM. It launches the app so that it
 * indexes both files, and polls library() until it does. backUp then runs three times: with server
 * capacity equal to the files' size it does not start, one byte more uploads both, and a repeat
 * uploads none. tearDown clears the static active service and profiles and stops the server.
 */
package com.belvelix.ui.files;

import static com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvelix.AppStart;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.serverdiscovery.ServerDiscoveryActivityTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import nas.server.NasServer;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Backup of the phone's photos and videos to the storage server, through BackUpManager's server path. */
@RunWith(RobolectricTestRunner.class)
public class ServerBackupTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NasServer server;

    @After
    public void tearDown() {
        ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
        ServerDiscoveryActivityTest.clearProfiles();
        server.stop();
    }

    /** Runs a backup as SettingBackup does; returns the number of files it set out to upload, or null when it did not start. */
    static Integer backUp(MainActivity main, ILNetFileService fs, long waitMillis) throws Exception {
        // The value -1 means loadFilesFinish has not reported yet, and any value from 0 up is the
        // count it gave.
        AtomicInteger toUpload = new AtomicInteger(-1);
        AtomicReference<List<ILEntry>> failed = new AtomicReference<List<ILEntry>>();
        // Only loadFilesFinish and showMessage are recorded; the other callbacks are left empty.
        new BackUpManager(main, fs).uploadPhotos(true, new BackUpManager.BackUpManagerCallbacks() {
            public void uploadBackUpFiles(float progress) {}
            public void setBackUploadFuture(Future<?> future) {}
            public void loadFilesFinish(int count, BackUpManager.Service service) { toUpload.set(count); }
            public void showProgress(int progress) {}
            public void removeDialog() {}
            public void showMessage(List<ILEntry> failedFiles, int count) { failed.set(failedFiles); }
        });
        long end = System.currentTimeMillis() + waitMillis;
        // The loop waits while no count has arrived, or while a positive count has no showMessage
        // yet; a count of 0 stops it at once, and the deadline stops it in any case.
        while (System.currentTimeMillis() < end && (toUpload.get() < 0 || (toUpload.get() > 0 && failed.get() == null))) {
            AppStart.idle(100);
            Thread.sleep(20);
        }
        // Once the run reports, its list of failed files must be empty.
        if (failed.get() != null) {
            assertEquals(List.of(), failed.get());
        }
        // Null means loadFilesFinish never ran before the deadline, which is how a run that did
        // not start is detected.
        return toUpload.get() < 0 ? null : toUpload.get();
    }

    /** Photos and videos in the phone's media library. */
    static int library(ILLocalFileService phone) throws Exception {
        AtomicReference<Integer> photos = new AtomicReference<Integer>();
        AtomicReference<Integer> videos = new AtomicReference<Integer>();
        // Both listings ask for the first page of 10 and answer on callbacks; a null list counts
        // as 0, and until() waits for both answers.
        phone.listPhotoWithPage(BackUpManager.getItemNumInfo(0, 10), (info, list, e) -> photos.set(list == null ? 0 : list.size()));
        phone.listMovieWithPage(BackUpManager.getItemNumInfo(0, 10), (info, list, e) -> videos.set(list == null ? 0 : list.size()));
        assertTrue(until(() -> photos.get() != null && videos.get() != null));
        return photos.get() + videos.get();
    }

    @Test
    public void photosAndVideosBackedUpWhenTheServerHasRoom() throws Exception {
        System.setProperty("nas.mdns", "false");
        // The phone's storage holds the app's own folder (Android/data/<package>), where the media library is kept.
        File primary = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        // Registers 100000 blocks in total, with 50000 free and 50000 available, for the primary
        // storage path.
        ShadowStatFs.registerStats(primary, 100000, 50000, 50000);
        // The one 64 by 48 image is saved as the JPEG and also encoded ten times at 5 frames per
        // second, which makes a 2-second video.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        new File(primary, "DCIM").mkdirs();
        ImageIO.write(image, "jpg", new File(primary, "DCIM/a.jpg"));
        AWTSequenceEncoder video = AWTSequenceEncoder.createSequenceEncoder(new File(primary, "DCIM/v.mp4"), 5);
        for (int i = 0; i < 10; i++) {
            video.encodeImage(image);
        }
        video.finish();
        // The sum of the two files' sizes in bytes is what the server's capacity is compared
        // against.
        long size = new File(primary, "DCIM/a.jpg").length() + new File(primary, "DCIM/v.mp4").length();
        server = NasServer.start(tmp.newFolder(), 0, "UID-B", ServerDiscoveryActivityTest.USERS);
        MainActivity main = AppStart.launch();  // its start scans the phone's photos and videos
        ILLocalFileService phone = ILFileServiceMgr.getLocalFileServices().get(0);
        // The app scans the library after launch, so this waits up to 60 rounds of 500 ms, or 30
        // s, for both files to be listed.
        for (int t = 0; t < 60 && library(phone) < 2; t++) {
            Thread.sleep(500);
        }
        assertEquals(2, library(phone));
        ILNetFileService fs = ServerDiscoveryActivityTest.activate(server);

        server.setCapacity(size);  // the backup must fit with room to spare
        // With capacity exactly equal to the size, no count arrives within 5 s, so backUp returns
        // null.
        assertNull(backUp(main, fs, 5000));
        File backup = new File(server.getRoot(), "Backup/Primary/user");
        // list() returns null for a missing folder, so this check also needs the backup folder to
        // exist when nothing was uploaded.
        assertEquals(0, backup.list().length);

        // One byte of extra room is enough for the backup to start and report both files.
        server.setCapacity(size + 1);
        assertEquals(2, (int) backUp(main, fs, 30000));
        assertTrue(new File(backup, "a.jpg").isFile());
        // Equal lengths show that the video arrived whole.
        assertEquals(new File(primary, "DCIM/v.mp4").length(), new File(backup, "v.mp4").length());
        assertEquals(0, (int) backUp(main, fs, 30000));  // files already there are skipped
    }
}
