package com.belvelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The USB stick: a folder of this machine where the system mounts USB drives (/storage/usb...), listed as a
 * mounted USB volume and plugged in and out with the system's USB broadcasts. Removed after the test.
 */
public final class UsbStick extends ExternalResource {

    private File root;

    @Override
    protected void before() throws Exception {
        Path storage = Files.createDirectories(Path.of("/storage"));
        root = Files.createTempDirectory(storage, "usb").toFile();
    }

    @Override
    protected void after() {
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stick's folder. */
    public File root() {
        return root;
    }

    /** Mounts the stick as a USB drive and sends the system's attach broadcast. */
    public void attach() {
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "usb", root, "USB drive", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    }

    /** Unmounts the stick and sends the system's detach broadcast. */
    public void detach() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).resetStorageVolumeList();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }
}
