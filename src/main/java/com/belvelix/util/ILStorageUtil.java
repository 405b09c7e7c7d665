package com.belvelix.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.belvelix.imationlink.common.ILApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Roots of the mounted storage volumes besides the primary external storage: removable SD cards and
 * USB mass storage (USB tokens).
 */
public class ILStorageUtil {

	/**
	 * Absolute roots of the mounted SD cards other than the primary storage; USB drives are left out.
	 */
	public static HashSet<String> getExtSdCardPaths() {
		HashSet<String> paths = new HashSet<String>();
		for (StorageVolume volume : getMountedSecondaryVolumes()) {
			if (!isUsb(volume)) {
				paths.add(volume.getDirectory().getAbsolutePath());
			}
		}
		return paths;
	}

	/**
	 * Absolute roots of the mounted USB drives, e.g. /storage/usb0; empty when none is plugged in.
	 */
	public static List<String> getUsbTokenPath() {
		List<String> paths = new ArrayList<String>();
		for (StorageVolume volume : getMountedSecondaryVolumes()) {
			if (isUsb(volume)) {
				paths.add(volume.getDirectory().getAbsolutePath());
			}
		}
		return paths;
	}

	private static List<StorageVolume> getMountedSecondaryVolumes() {
		List<StorageVolume> result = new ArrayList<StorageVolume>();
		StorageManager storageManager = (StorageManager) ILApplication.getContext()
				.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : storageManager.getStorageVolumes()) {
			File dir = volume.getDirectory();
			if (!volume.isPrimary() && dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
				result.add(volume);
			}
		}
		return result;
	}

	/**
	 * USB drives are mounted as /storage/usb... and are described as USB drives.
	 */
	private static boolean isUsb(StorageVolume volume) {
		String description = volume.getDescription(ILApplication.getContext());
		return volume.getDirectory().getName().toLowerCase(Locale.US).startsWith("usb")
				|| (description != null && description.toUpperCase(Locale.US).contains("USB"));
	}
}
