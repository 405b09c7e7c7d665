/*
 * Static facade over MetaDataService for removing, adding and scanning metadata of local entries.
 * metaService starts as MetaDataService.getInstance(), and the Connection callbacks can replace it
 * or set it to null. add and the two scan methods go through that field and do nothing while it is
 * null; the scans also log an error. remove calls getInstance() directly each time.
 */
package com.belvelix.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.ui.usbmetadata.MetaDataService;

import java.util.List;

/**
 * Reaches the shared MetaDataService instance, as remove and the app's other callers do.
 */
public class ILMetaMgr {

	private static final String TAG = "ILMetaMgr";
	private static MetaDataService metaService = MetaDataService.getInstance();

	private static class Connection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			metaService = ((MetaDataService.Access) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			metaService = null;
		}
	}

	private static ServiceConnection connection;

	/**
	 * The body is empty; calling it only forces the class to load, which runs the static
	 * initializer of metaService.
	 */
	public static void preload() {

	}

	public static void remove(List<ILEntry> localFiles) {
		MetaDataService.getInstance().remove(localFiles);
	}

    @Deprecated
	public static void add(List<ILEntry> localFiles) {
		if(metaService != null) {
			metaService.add(localFiles);
		}
	}

	public static void scanFileBaseInfo(ILLocalFileService fs) {
		if (metaService != null) {
			metaService.scanFileBaseInfo(fs);
		} else {
			Log.e(TAG, "meta service not bind yet");
		}
	}

	public static void scanPhotoFilesInfo(ILLocalFileService fs) {
		if (metaService != null) {
			metaService.scanPhotoFilesInfo(fs);
		} else {
			Log.e(TAG, "meta service not bind yet");
		}
	}
}
