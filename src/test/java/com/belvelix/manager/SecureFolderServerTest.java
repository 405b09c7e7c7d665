/*
 * Starts a NasServer with one account and a file under Docs, binds ILP2pService and logs in by P2P
 * uid the way ILNetFileServiceTest does, then attaches the UsbStick rule's volume and takes the
 * USB service. A download into the stick's secure folder with a password and a question must store
 * the file encrypted and record the password and answer in the secure header. Uploading that file
 * back with the password must leave the original text on the server under Back.
 */
package com.belvelix.manager;

import static com.belvelix.manager.ILLocalFileServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvelix.UsbStick;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.p2p.ILP2pService;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILUtil;
import com.belvelix.worker.result.ILDownloadResultsV2;
import com.belvelix.worker.result.ILUploadResults;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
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

/** The USB stick's secure folder and the storage server stand-in: downloads land encrypted, uploads leave decrypted. */
@RunWith(RobolectricTestRunner.class)
public class SecureFolderServerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The stick's volume is attached only inside the test, after the login has succeeded.
     */
    @Rule public UsbStick stick = new UsbStick();
    /**
     * Started inside the test and stopped in tearDown after the active net service is cleared.
     */
    private NasServer server;

    @After
    public void tearDown() {
        ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
        server.stop();
    }

    @Test
    public void downloadedIntoSecureFolderEncryptedUploadedFromItDecrypted() throws Exception {
        // Set before the server is started, in the same order ILNetFileServiceTest's setUp uses.
        System.setProperty("nas.mdns", "false");
        server = NasServer.start(tmp.newFolder(), 0, "UID-S", Map.of("user", "pw"));
        Files.createDirectories(new File(server.getRoot(), "Docs").toPath());
        Files.write(new File(server.getRoot(), "Docs/plan.txt").toPath(), "server text".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ILP2pService.class);  // ILFileServiceMgr binds it, as the system would
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ILP2pService.class),
                Robolectric.buildService(ILP2pService.class, bind).create().get().onBind(bind));
        ILServiceProfileDAO.createTable(app);
        // The first call binds ILP2pService; the idle on the next line delivers that binding
        // before the P2P login.
        ILFileServiceMgr.getP2PStatus();
        shadowOf(Looper.getMainLooper()).idle();
        ILNetFileService nas = ILNetFileServiceTest.service("", "UID-S", "pw");
        assertNull(ILNetFileServiceTest.login(nas));
        // The stick is attached before getUsbFileService is called, and the secure folder path
        // below is built from the stick's root.
        stick.attach();
        ILLocalFileService usb = ILFileServiceMgr.getUsbFileService();
        File secure = new File(stick.root(), "securefolder");

        final AtomicReference<Object> downloaded = new AtomicReference<Object>();
        // Copies straight from the server into the secure folder with a password and question
        // index 2 with its answer, so download and encryption happen in one job.
        nas.copyToSecureFolder(List.<ILEntry>of(new ILNetFile(nas.getCredentail(), "/Docs/plan.txt")),
                new ILLocalFolder(usb.getCredentail(), secure), "pw", new ILQnA(2, "paris"), new ILFileService.OnDownloadCompleteListener() {
                    public void onComplete(ILDownloadResultsV2 result, ILIError error) { downloaded.set(error == null ? result : error); }
                    public void onProcess(float progress) {}
                    public void onStarted(Future<?> task) {}
                });
        assertTrue(await(downloaded) instanceof ILDownloadResultsV2);
        byte[] stored = Files.readAllBytes(new File(secure, "plan.txt").toPath());
        // ISO-8859-1 keeps one char per byte, so finding the original text here would mean it was
        // stored unencrypted.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("server text"));
        assertEquals("pw", ILUtil.getCHeaderInSecureFolder().getPassword());
        // Both values are read back from the header the download wrote into the secure folder,
        // matching the password and answer passed to copyToSecureFolder.
        assertEquals("paris", ILUtil.getCHeaderInSecureFolder().getAnswer());

        final AtomicReference<Object> uploaded = new AtomicReference<Object>();
        // The password decrypts the secure file on the way up, and the file must arrive as
        // Back/plan.txt holding the original text.
        usb.copySecureFilesToServer(List.<ILEntry>of(new ILLocalFile(usb.getCredentail(), new File(secure, "plan.txt"))),
                new ILNetFolder(nas.getCredentail(), "/Back"), "pw", new ILFileService.OnUploadCompleteListener() {
                    public void onComplete(ILUploadResults result, ILIError error) { uploaded.set(error == null ? result : error); }
                    public void onProcess(float progress) {}
                    public void onStarted(Future<?> task) {}
                });
        assertEquals(1, ((ILUploadResults) await(uploaded)).getSuccessFiles().size());
        assertEquals("server text", new String(Files.readAllBytes(new File(server.getRoot(), "Back/plan.txt").toPath()), StandardCharsets.UTF_8));
    }
}
