/*
 * Runs ILNetFileService against NasServer instances started on temporary folders, reached either
 * by the loopback IP on port 80 or by P2P uid through a bound ILP2pService. setUp binds that
 * service and creates the profile table before each test. server() records every server it starts
 * so tearDown stops them all and clears the active net service. login() connects, logs in and
 * makes the service active. The tests cover login, paged listing and file operations, transfers to
 * and from a local folder, media lists and search, admin settings, and a backup refused for lack
 * of space, each checking the server's folder or state directly.
 */
package com.belvelix.manager;

import static com.belvelix.manager.ILLocalFileServiceTest.await;
import static com.belvelix.manager.ILLocalFileServiceTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvelix.dao.ILServiceProfile;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.entry.ILFileType;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.p2p.ILP2pService;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILDownloadResultsV2;
import com.belvelix.worker.result.ILMoveResults;
import com.belvelix.worker.result.ILUploadResults;

import nas.server.NasServer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** Server jobs of ILNetFileService against the storage server stand-in (stubs, nas.server). */
@RunWith(RobolectricTestRunner.class)
public class ILNetFileServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<NasServer> servers = new ArrayList<NasServer>();

    @Before
    public void setUp() {
        System.setProperty("nas.mdns", "false");
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ILP2pService.class);  // ILFileServiceMgr binds it, as the system would
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ILP2pService.class),
                Robolectric.buildService(ILP2pService.class, bind).create().get().onBind(bind));
        // The profile table is created on the test application before any service is built from an
        // ILServiceProfile.
        ILServiceProfileDAO.createTable(app);
        ILFileServiceMgr.getP2PStatus();  // its first use binds the service; the binding arrives on the main looper
        // Runs the queued binding callback now, so the binding has arrived before any test tries a
        // P2P login.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The cast picks which setActiveNetFileService receives the null; it clears the service a
        // login made active, so the next test starts with none.
        ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
        for (NasServer s : servers) {
            s.stop();
        }
    }

    /** A server on port (80: Wi-Fi mode) and a service whose profile points at it by IP or by P2P uid. */
    NasServer server(int port, String uid) throws Exception {
        // Each server gets its own new temporary root and two accounts, admin and user; recording
        // it lets tearDown stop it even when the test fails.
        NasServer s = NasServer.start(tmp.newFolder(), port, uid, Map.of("admin", "adminpw", "user", "pw"));
        servers.add(s);
        return s;
    }

    /**
     * An empty ip with a uid set gives a P2P profile, and an ip with an empty uid a Wi-Fi one, as
     * the isP2P checks in the first test show; the account is always user.
     */
    static ILNetFileService service(String ip, String uid, String pass) {
        ILServiceProfile p = new ILServiceProfile();
        p.sname = "nas";
        p.sip = ip;
        p.sinfo = uid;
        p.saccount = "user";
        p.spassword = pass;
        return new ILNetFileService(p);
    }

    /** Connects, logs in and makes the service active; returns the login error, or null. */
    static ILIError login(ILNetFileService fs) throws Exception {
        final AtomicReference<Object[]> connected = new AtomicReference<Object[]>();
        // Connect must succeed before login is tried; a failed connect stops the test here with
        // its error in the message.
        fs.connect((ok, info, e) -> connected.set(new Object[] { ok, e }));
        assertTrue("not connected: " + await(connected)[1], (Boolean) connected.get()[0]);
        final AtomicReference<Object[]> done = new AtomicReference<Object[]>();
        fs.login((ok, info, e) -> done.set(new Object[] { ok, e }));
        // Set before the login result is awaited, so the service becomes active even when login
        // fails, as in the wrong-password case.
        ILFileServiceMgr.setActiveNetFileService(fs);
        // Returns the error slot, so a successful login yields null and a refused one its
        // ILIError.
        return (ILIError) await(done)[1];
    }

    static void write(File f, String text) throws Exception {
        // Creates missing parent folders, so nested paths such as Docs/a1.txt can be written in
        // one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loggedInOverWifiAndP2pWrongPasswordAnswered() throws Exception {
        // Port 80 with the loopback IP is the Wi-Fi case; the server is then asked which account
        // the service's session id belongs to.
        NasServer wifiServer = server(80, "UID-W");
        ILNetFileService wifi = service("127.0.0.1", "", "pw");
        assertNull(login(wifi));
        assertFalse(wifi.isP2P());
        assertEquals("user", wifiServer.getSessionUser(wifi.getSessionId()));

        NasServer p2pServer = server(0, "UID-P");
        ILNetFileService p2p = service("", "UID-P", "pw");
        assertNull(login(p2p));
        assertTrue(p2p.isP2P());
        assertEquals("user", p2pServer.getSessionUser(p2p.getSessionId()));

        // The P2P server again with a wrong password: the connect succeeds, and the refusal comes
        // back as USER_PASS_ERROR with the server's message.
        ILIError error = login(service("", "UID-P", "wrong"));
        assertEquals(ILIError.USER_PASS_ERROR, error.getCode());
        assertTrue(error.toString(), error.toString().contains("Wrong user name or password"));
    }

    private static List<ILEntry> page(ILNetFileService fs, String folder, int page) throws Exception {
        ILPagingInfo info = new ILPagingInfo();
        info.request.page = page;
        // Pages of two, ordered by name descending: five files a5 to a1 split into [a5, a4], [a3,
        // a2], [a1], so totalFiles is 5 and lastPage is 3 whichever page is asked.
        info.request.perPage = 2;
        info.request.orderBy = ILPagingInfo.ORDER_ALPHA_DESC;
        final AtomicReference<List<ILEntry>> listed = new AtomicReference<List<ILEntry>>();
        // Only the entry list is kept; the totals are read from info after await, once the call
        // has filled in its response.
        fs.listFilesWithPageV2(folder, info, (pageInfo, dir, error) -> listed.set(dir));
        List<ILEntry> entries = await(listed);
        assertEquals(5, info.response.totalFiles);
        assertEquals(3, info.response.lastPage);
        return entries;
    }

    @Test
    public void folderPagedExistsMadeRenamedCopiedMovedDeleted() throws Exception {
        File root = server(0, "UID-F").getRoot();
        for (int i = 1; i <= 5; i++) {
            write(new File(root, "Docs/a" + i + ".txt"), "text " + i);
        }
        ILNetFileService fs = service("", "UID-F", "pw");
        assertNull(login(fs));
        // Page 1 holds a5 and a4, shown ascending because names sorts them; page 3 holds a1 alone.
        assertEquals(List.of("a4.txt", "a5.txt"), names(page(fs, "/Docs", 1)));
        assertEquals(List.of("a1.txt"), names(page(fs, "/Docs", 3)));

        final AtomicReference<Boolean> exists = new AtomicReference<Boolean>();
        fs.isExists(new ILNetFile(fs.getCredentail(), "/Docs/a1.txt"), (p, found, e) -> exists.set(found));
        assertTrue(await(exists));

        final AtomicReference<ILIError[]> made = new AtomicReference<ILIError[]>();
        // A nested path whose parent New does not exist yet is made in one call; the second
        // identical call has to report FILE_DIRECTORY_EXISTS_ERROR.
        fs.makeDirectory(new ILNetFolder(fs.getCredentail(), "/New/Sub"), (f, e) -> made.set(new ILIError[] { e }));
        assertNull(await(made)[0]);
        // Cleared so await waits for the second call's answer instead of returning the first one
        // at once.
        made.set(null);
        fs.makeDirectory(new ILNetFolder(fs.getCredentail(), "/New/Sub"), (f, e) -> made.set(new ILIError[] { e }));
        assertEquals(ILIError.FILE_DIRECTORY_EXISTS_ERROR, await(made)[0].getCode());

        final AtomicReference<ILEntry> renamed = new AtomicReference<ILEntry>();
        fs.rename(new ILNetFile(fs.getCredentail(), "/Docs/a1.txt"), "b1.txt", (e, error) -> renamed.set(e));
        await(renamed);
        assertTrue(new File(root, "Docs/b1.txt").isFile());
        renamed.set(null);  // a folder from a listing renames in its own parent folder
        // The rename is started inside the listing callback on the listed entry rather than one
        // built from a path; at this point New holds only Sub, so dir.get(0) is that folder.
        fs.listFilesV2(new ILNetFolder(fs.getCredentail(), "/New"), (dir, e) -> fs.rename(dir.get(0), "Sub2", (r, error) -> renamed.set(r)));
        await(renamed);
        assertTrue(new File(root, "New/Sub2").isDirectory());

        final AtomicReference<Object> copied = new AtomicReference<Object>();
        // A copy between two folders on the same server; the result is read straight from the
        // server's root at New/a2.txt.
        fs.copyFiles(List.<ILEntry>of(new ILNetFile(fs.getCredentail(), "/Docs/a2.txt")), new ILNetFolder(fs.getCredentail(), "/New"),
                new ILFileService.OnCopyFilesCompleteListener() {
                    public void onComplete(List<ILEntry> failed, ILEntry target, ILCopyResults results) { copied.set(results); }
                    public void onError(ILIError error) { copied.set(error); }
                    public void onProcess(float progress) {}
                    public void onStarted(Future<?> task) {}
                });
        assertTrue(await(copied) instanceof ILCopyResults);
        assertEquals("text 2", new String(Files.readAllBytes(new File(root, "New/a2.txt").toPath()), StandardCharsets.UTF_8));

        final AtomicReference<Object> moved = new AtomicReference<Object>();
        // The target is the renamed Sub2, so this move works only if the folder rename above took
        // effect on disk.
        fs.moveFiles(List.<ILEntry>of(new ILNetFile(fs.getCredentail(), "/Docs/a3.txt")), new ILNetFolder(fs.getCredentail(), "/New/Sub2"),
                new ILFileService.OnMoveFilesCompleteListener() {
                    public void onComplete(List<ILEntry> failed, ILEntry target, ILMoveResults results) { moved.set(results); }
                    public void onError(ILIError error) { moved.set(error); }
                    public void onProcess(float progress) {}
                });
        assertTrue(await(moved) instanceof ILMoveResults);
        assertFalse(new File(root, "Docs/a3.txt").exists());
        assertTrue(new File(root, "New/Sub2/a3.txt").isFile());

        final AtomicReference<ILIError[]> deleted = new AtomicReference<ILIError[]>();
        // Docs still holds a2, a4, a5 and b1, and deleting the folder removes them all; isExists
        // then reports false for a2.
        fs.deleteFiles(List.<ILEntry>of(new ILNetFolder(fs.getCredentail(), "/Docs")), (gone, e) -> deleted.set(new ILIError[] { e }));
        assertNull(await(deleted)[0]);
        assertFalse(new File(root, "Docs").exists());
        // Reset so await waits for the new answer rather than the earlier true.
        exists.set(null);
        fs.isExists(new ILNetFile(fs.getCredentail(), "/Docs/a2.txt"), (p, found, e) -> exists.set(found));
        assertFalse(await(exists));
    }

    @Test
    public void downloadedToLocalFolderAndUploadedFromOne() throws Exception {
        File root = server(0, "UID-D").getRoot();
        write(new File(root, "Docs/a.txt"), "from server");
        ILNetFileService fs = service("", "UID-D", "pw");
        assertNull(login(fs));
        File local = tmp.newFolder("local");
        // Gives the local folder free-space figures in the shadow StatFs before the download
        // writes into it.
        ShadowStatFs.registerStats(local, 1000, 1000, 1000);
        ILLocalFileService lfs = new ILLocalFileService(local.getAbsolutePath(), "Primary", true);

        final AtomicReference<Object> downloaded = new AtomicReference<Object>();
        // Downloading the folder /Docs recreates it under local, so the file lands at
        // local/Docs/a.txt.
        fs.download(List.<ILEntry>of(new ILNetFolder(fs.getCredentail(), "/Docs")), new ILLocalFolder(lfs.getCredentail(), local),
                new ILFileService.OnDownloadCompleteListener() {
                    // A non-null error is stored in place of the result, so the instanceof check
                    // fails on it.
                    public void onComplete(ILDownloadResultsV2 result, ILIError error) { downloaded.set(error == null ? result : error); }
                    public void onProcess(float progress) {}
                    public void onStarted(Future<?> task) {}
                });
        assertTrue(await(downloaded) instanceof ILDownloadResultsV2);
        assertEquals("from server", new String(Files.readAllBytes(new File(local, "Docs/a.txt").toPath()), StandardCharsets.UTF_8));

        write(new File(local, "up/b.txt"), "from phone");
        final AtomicReference<Object> uploaded = new AtomicReference<Object>();
        // Uploading the folder up into /Backup keeps the folder's name, giving Backup/up/b.txt on
        // the server; one success file means b.txt alone was sent.
        lfs.copyToServer(List.<ILEntry>of(new ILLocalFolder(lfs.getCredentail(), new File(local, "up"))),
                new ILNetFolder(fs.getCredentail(), "/Backup"), new ILFileService.OnUploadCompleteListener() {
                    public void onComplete(ILUploadResults result, ILIError error) { uploaded.set(error == null ? result : error); }
                    public void onProcess(float progress) {}
                    public void onStarted(Future<?> task) {}
                });
        assertEquals(1, ((ILUploadResults) await(uploaded)).getSuccessFiles().size());
        assertEquals("from phone", new String(Files.readAllBytes(new File(root, "Backup/up/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** An MP3 of silent frames, tagged with title, artist, album and genre. */
    static void mp3(File f, String title, String artist, String album, String genre) throws Exception {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        // One fixed frame is repeated 100 times into a single buffer; the raw bytes are written
        // first, then jaudiotagger opens the file, sets the four tag fields and commits them back
        // to disk.
        byte[] data = new byte[frame.length * 100];
        for (int i = 0; i < 100; i++) {
            System.arraycopy(frame, 0, data, i * frame.length, frame.length);
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        AudioFile audio = AudioFileIO.read(f);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        audio.commit();
    }

    /**
     * Has the same shape as the paged media listing methods, so method references such as
     * fs::listMusicWithPage fit it.
     */
    interface PagedCall {
        void run(ILItemNumInfo info, ILFileService.OnPagingListCompleteListener listener) throws Exception;
    }

    /**
     * Asks for up to 10 items, more than any test here stores, so one call returns every match.
     */
    static List<ILEntry> items(PagedCall call) throws Exception {
        ILItemNumInfo info = new ILItemNumInfo();
        info.request.numberOfItems = 10;
        final AtomicReference<List<ILEntry>> listed = new AtomicReference<List<ILEntry>>();
        call.run(info, (i, dir, e) -> listed.set(dir));
        return await(listed);
    }

    @Test
    public void musicPhotosMoviesListedAndSearched() throws Exception {
        File root = server(0, "UID-M").getRoot();
        // Two songs with distinct artists and genres, so each grouped list below holds exactly two
        // names.
        mp3(new File(root, "Music/one.mp3"), "One", "Artist A", "Album X", "Rock");
        mp3(new File(root, "Music/two.mp3"), "Two", "Artist B", "Album Y", "Pop");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        new File(root, "Photos").mkdir();
        ImageIO.write(image, "jpg", new File(root, "Photos/p.jpg"));
        new File(root, "Videos").mkdir();
        // Ten frames of the same 64x48 image at 5 frames per second make one short MP4, the only
        // movie the list can return.
        AWTSequenceEncoder video = AWTSequenceEncoder.createSequenceEncoder(new File(root, "Videos/clip.mp4"), 5);
        for (int i = 0; i < 10; i++) {
            video.encodeImage(image);
        }
        video.finish();
        ILNetFileService fs = service("", "UID-M", "pw");
        assertNull(login(fs));

        List<ILEntry> songs = items(fs::listMusicWithPage);
        assertEquals(List.of("one.mp3", "two.mp3"), names(songs));
        // songs keeps listing order, since names sorts a copy, so this check expects one.mp3 to
        // come first from the server.
        assertEquals("Artist A", songs.get(0).getMetaInfo().music_artist);
        List<ILEntry> artists = items(fs::listMusicArtistWithPage);
        assertEquals(List.of("Artist A", "Artist B"), names(artists));
        // Grouped lists return entries named after the artist or genre and typed MUSIC_ARTIST or
        // MUSIC_GENRE rather than as files.
        assertEquals(ILFileType.MUSIC_ARTIST, artists.get(0).getType());
        List<ILEntry> genres = items(fs::listMusicGenreWithPage);
        assertEquals(List.of("Pop", "Rock"), names(genres));
        assertEquals(ILFileType.MUSIC_GENRE, genres.get(0).getType());
        // Filtering by the artist field with Artist B leaves only two.mp3.
        assertEquals(List.of("two.mp3"), names(items((i, l) -> fs.listMusicBy(ILSearchField.MUSIC_ARTIST, "Artist B", i, l))));

        List<ILEntry> photos = items(fs::listPhotoWithPage);
        assertEquals(List.of("p.jpg"), names(photos));
        // The photo's resolution comes back as width x height of the image written above.
        assertEquals("64x48", photos.get(0).getMetaInfo().photo_resolution);
        List<ILEntry> movies = items(fs::listMovieWithPage);
        assertEquals("/Videos/clip.mp4", movies.get(0).getPath());

        ILPagingInfo info = new ILPagingInfo();
        info.request.page = 1;
        info.request.perPage = 10;
        final AtomicReference<List<ILEntry>> found = new AtomicReference<List<ILEntry>>();
        // The upper-case query "ONE" still finds one.mp3, so the search ignores case, and the
        // total counts that single match.
        fs.searchMusicWithPaging(info, fs.getRootFolder(), "ONE", (p, dir, e) -> found.set(dir));
        assertEquals("/Music/one.mp3", await(found).get(0).getPath());
        assertEquals(1, info.response.totalFiles);
    }

    /**
     * Has the shape of the settings calls, so lambdas and references such as fs::getDiskInfo can
     * be handed to setting().
     */
    interface SettingCall {
        void run(ILFileService.OnSettingCompleteListener listener) throws Exception;
    }

    /** The setting's data map, or its error. */
    static Object setting(SettingCall call) throws Exception {
        final AtomicReference<Object> done = new AtomicReference<Object>();
        // Error first, then data, then an empty map when both are null, so the stored value is
        // never null and await returns on any answer.
        call.run((code, msg, data, error) -> done.set(error != null ? error : data != null ? data : Map.of()));
        return await(done);
    }

    @Test
    public void adminSettingsActOnServer() throws Exception {
        NasServer s = server(0, "UID-A");
        // Capacity and firmware set on the server are the values getDiskInfo and
        // getFirmwareVersion must report below.
        s.setCapacity(1000000);
        s.setFirmwareVersion("2.1.0");
        ILNetFileService fs = service("", "UID-A", "pw");
        assertNull(login(fs));
        final AtomicReference<Boolean> admin = new AtomicReference<Boolean>();
        // A second login, as admin, on the same service before any settings call is made.
        fs.loginWith("admin", "adminpw", (ok, info, e) -> admin.set(ok));
        assertTrue(await(admin));

        setting(l -> fs.setHostName("Den", l));
        assertEquals("Den", s.getHostName());
        // Values in the data map come back as strings, hence "1000000" rather than a number.
        assertEquals("1000000", ((Map<?, ?>) setting(fs::getDiskInfo)).get("totalSpace"));
        assertEquals("2.1.0", ((Map<?, ?>) setting(fs::getFirmwareVersion)).get("firmwareVersion"));
        setting(l -> fs.addUser("admin", "adminpw", "carol", "cpw", l));
        assertEquals("cpw", s.getUsers().get("carol"));
        // Adding the same user a second time is refused and reaches the listener as
        // SERVER_REPORT_ERROR.
        ILIError twice = (ILIError) setting(l -> fs.addUser("admin", "adminpw", "carol", "cpw", l));
        assertEquals(ILIError.SERVER_REPORT_ERROR, twice.getCode());
        // Changing the new user's password updates the server's account table only.
        setting(l -> fs.changePassword("carol", "cpw", "cpw2", l));
        assertEquals("cpw2", s.getUsers().get("carol"));
        assertEquals("pw", fs.getProfile().spassword);  // carol's password is not the profile's
        // Changing the password of the profile's own account updates the profile as well, so it
        // now holds pw2.
        setting(l -> fs.changePassword("user", "pw", "pw2", l));
        assertEquals("pw2", s.getUsers().get("user"));
        assertEquals("pw2", fs.getProfile().spassword);

        // With false the server records a pending reboot, and the manager is then left with no
        // active net service.
        setting(l -> fs.shutDownOrReboot(false, 1, l));
        assertEquals("reboot", s.getPendingLeave());
        assertNull(ILFileServiceMgr.getActiveNetFileService());
        // A factory reset restores the two starting accounts, dropping the added user and the
        // changed password, and the server counts one reset.
        setting(fs::resetToFactorySetting);
        assertEquals(Map.of("admin", "adminpw", "user", "pw"), s.getUsers());
        assertEquals(1, s.getFactoryResets());
    }

    @Test
    public void backupRefusedWhenServerSpaceIsShort() throws Exception {
        NasServer s = server(0, "UID-B");
        // The server reports 500 bytes free against the 1000-byte file written below, so the
        // upload must be refused.
        s.setCapacity(500);
        ILNetFileService fs = service("", "UID-B", "pw");
        assertNull(login(fs));
        final AtomicReference<Long> free = new AtomicReference<Long>();
        fs.getServerFreeSpace((size, e) -> free.set(size));
        assertEquals(500L, (long) await(free));

        File local = tmp.newFolder("camera");
        Files.write(new File(local, "big.jpg").toPath(), new byte[1000]);
        ILLocalFileService lfs = new ILLocalFileService(local.getAbsolutePath(), "Primary", true);
        final AtomicReference<Object> uploaded = new AtomicReference<Object>();
        // The whole camera folder goes to the server root; the answer must be ILNoEnoughSpaceError
        // and no camera folder may appear on the server, so nothing was sent.
        lfs.copyToServer(List.<ILEntry>of(new ILLocalFolder(lfs.getCredentail(), local)), (ILNetFolder) fs.getRootFolder(),
                new ILFileService.OnUploadCompleteListener() {
                    public void onComplete(ILUploadResults result, ILIError error) { uploaded.set(error == null ? result : error); }
                    public void onProcess(float progress) {}
                    public void onStarted(Future<?> task) {}
                });
        assertTrue(await(uploaded) instanceof ILNoEnoughSpaceError);
        assertFalse(new File(s.getRoot(), "camera").exists());
    }
}
