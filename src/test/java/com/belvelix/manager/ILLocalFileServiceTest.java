/*
 * Drives ILLocalFileService against real folders under a JUnit temporary folder. One test creates,
 * lists, renames, copies, moves and deletes entries in a primary-storage service. The other
 * registers a removable volume with the shadow StorageManager and copies a file into the secure
 * folder and back out with a password. Every service call reports through a listener on the main
 * looper, so each test stores the answer in an AtomicReference and waits in await, which idles
 * that looper. await and names are also imported by the other test classes in this package.
 */
package com.belvelix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.p2p.ILP2pService;
import com.belvelix.util.ILCHeader;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILQuestions;
import com.belvelix.util.ILUtil;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILMoveResults;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/** A local folder worked through ILLocalFileService: its workers run on the task pools. */
@RunWith(RobolectricTestRunner.class)
public class ILLocalFileServiceTest {

    /**
     * Each test gets a fresh root that JUnit deletes afterwards, so files written by one test
     * never show up in another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Idles the main looper, where the workers' results arrive, until the callback has run. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after 1000 rounds of an idle plus a 10 ms sleep, about ten seconds, so a
        // callback that never fires fails the assertion below instead of hanging the run; the
        // sleep gives worker threads time to post between idles.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    /**
     * Sorting makes assertions independent of the order a listing returns; duplicates are kept, so
     * a repeated name would show up twice.
     */
    static List<String> names(List<ILEntry> entries) {
        List<String> names = new ArrayList<String>();
        for (ILEntry e : entries) {
            names.add(e.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * A null pwd selects the plain copyFiles and any other value copyFilesSecure, with qna passed
     * through unchanged; the secure test passes a null qna when copying out of the secure folder.
     */
    static ILCopyResults copy(ILLocalFileService fs, List<ILEntry> src, ILLocalFolder dst, String pwd, ILQnA qna) throws Exception {
        final AtomicReference<Object> done = new AtomicReference<Object>();
        ILFileService.OnCopyFilesCompleteListener l = new ILFileService.OnCopyFilesCompleteListener() {
            public void onComplete(List<ILEntry> failed, ILEntry target, ILCopyResults results) { done.set(results); }
            public void onError(ILIError error) { done.set(error); }
            public void onProcess(float progress) {}
            public void onStarted(Future<?> task) {}
        };
        if (pwd == null) {
            fs.copyFiles(src, dst, l);
        } else {
            fs.copyFilesSecure(src, dst, pwd, qna, l);
        }
        // onComplete and onError fill the same reference, so the instanceof check below turns an
        // error into a failed assertion whose message prints it.
        Object r = await(done);
        assertTrue("copy failed: " + r, r instanceof ILCopyResults);
        return (ILCopyResults) r;
    }

    private List<ILEntry> list(ILLocalFileService fs, ILLocalFolder folder) throws Exception {
        final AtomicReference<List<ILEntry>> listed = new AtomicReference<List<ILEntry>>();
        // The error argument is dropped: a failed listing that passes a null dir leaves the
        // reference empty, and await fails on its timeout.
        fs.listFilesV2(folder, (dir, error) -> listed.set(dir));
        return await(listed);
    }

    @Test
    public void folderListedCreatedRenamedCopiedMovedDeleted() throws Exception {
        File root = tmp.getRoot();
        // Gives the shadow StatFs figures for this path, 1000 total, free and available blocks, so
        // any free-space query on it returns those numbers.
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        final ILLocalFileService fs = new ILLocalFileService(root.getAbsolutePath(), "Primary", true);
        ILLocalFolder top = new ILLocalFolder(fs.getCredentail(), root);

        final AtomicReference<ILIError[]> made = new AtomicReference<ILIError[]>();
        // The folder is named by the path "/docs" relative to the service root rather than by a
        // File; the listing below confirms it lands beside a.txt.
        fs.makeDirectory(new ILLocalFolder(fs.getCredentail(), "/docs", "docs"), (f, e) -> made.set(new ILIError[] { e }));
        assertNull(await(made)[0]);
        assertEquals(List.of("a.txt", "docs"), names(list(fs, top)));

        final AtomicReference<ILEntry> renamed = new AtomicReference<ILEntry>();
        fs.rename(new ILLocalFile(fs.getCredentail(), new File(root, "a.txt")), "b.txt", (e, error) -> renamed.set(e));
        // The renamed entry's path is relative to the service root, hence "/b.txt" and not the
        // temporary folder's absolute path.
        assertEquals("/b.txt", await(renamed).getPath());

        ILLocalFolder docs = new ILLocalFolder(fs.getCredentail(), new File(root, "docs"));
        List<ILEntry> b = List.<ILEntry>of(new ILLocalFile(fs.getCredentail(), new File(root, "b.txt")));
        // b names root/b.txt, which exists only after the rename above; one success destination
        // file means the single source was copied.
        assertEquals(1, copy(fs, b, docs, null, null).getSuccessDstFiles().size());
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "docs/b.txt").toPath()), StandardCharsets.UTF_8));

        File sub = new File(root, "sub");
        assertTrue(sub.mkdir());
        final AtomicReference<Object> moved = new AtomicReference<Object>();
        // The same list b is moved next, so b.txt has to leave the root and be the only entry
        // listed in sub.
        fs.moveFiles(b, new ILLocalFolder(fs.getCredentail(), sub), new ILFileService.OnMoveFilesCompleteListener() {
            public void onComplete(List<ILEntry> failed, ILEntry target, ILMoveResults results) { moved.set(results); }
            public void onError(ILIError error) { moved.set(error); }
            public void onProcess(float progress) {}
        });
        assertTrue(await(moved) instanceof ILMoveResults);
        assertFalse(new File(root, "b.txt").exists());
        assertEquals(List.of("b.txt"), names(list(fs, new ILLocalFolder(fs.getCredentail(), sub))));

        final AtomicReference<ILIError[]> deleted = new AtomicReference<ILIError[]>();
        // Deleting docs takes the copied b.txt inside it along; only the absence of docs from the
        // top listing is checked.
        fs.deleteFiles(List.<ILEntry>of(docs), (gone, e) -> deleted.set(new ILIError[] { e }));
        assertNull(await(deleted)[0]);
        assertFalse(names(list(fs, top)).contains("docs"));
    }

    @Test
    public void fileEncryptedIntoAndDecryptedOutOfSecureFolder() throws Exception {
        // The volume is registered as removable and not primary before getUsbFileService is
        // called, and every later path in this test is built under usb0.
        File usb = tmp.newFolder("usb0");
        ShadowStatFs.registerStats(usb, 1000, 1000, 1000);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ILP2pService.class);  // ILFileServiceMgr binds it, as the system would
        // The binder from a service built and created here is what bindService hands back for this
        // intent, so a bind on it connects to that instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ILP2pService.class),
                Robolectric.buildService(ILP2pService.class, bind).create().get().onBind(bind));
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB drive", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        ILLocalFileService fs = ILFileServiceMgr.getUsbFileService();
        Files.write(new File(usb, "plain.txt").toPath(), "secret text".getBytes(StandardCharsets.UTF_8));
        File secure = new File(usb, "securefolder");

        // Copying with a password and an ILQnA of question index 1 and its answer writes the file
        // into securefolder; the header read back below holds all three.
        copy(fs, List.<ILEntry>of(new ILLocalFile(fs.getCredentail(), new File(usb, "plain.txt"))),
                new ILLocalFolder(fs.getCredentail(), secure), "pw", new ILQnA(1, "blue"));
        byte[] stored = Files.readAllBytes(new File(secure, "plain.txt").toPath());
        // ISO-8859-1 maps each byte to exactly one char, so the plain text would appear as a
        // substring if it had been stored unencrypted.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("secret text"));
        ILCHeader header = ILUtil.getCHeaderInSecureFolder();
        assertEquals("pw", header.getPassword());
        assertEquals("blue", header.getAnswer());
        // The stored question is entry 1 of ILQuestions' list, the same index given to ILQnA
        // above.
        assertEquals(ILQuestions.getQuestions().get(1), header.getQuestion());

        File out = tmp.newFolder("usb0", "out");
        // Copying out with the same password and no question decrypts into out, a folder on the
        // same volume, and the text must come back unchanged.
        copy(fs, List.<ILEntry>of(new ILLocalFile(fs.getCredentail(), new File(secure, "plain.txt"))),
                new ILLocalFolder(fs.getCredentail(), out), "pw", null);
        assertEquals("secret text", new String(Files.readAllBytes(new File(out, "plain.txt").toPath()), StandardCharsets.UTF_8));
    }
}
