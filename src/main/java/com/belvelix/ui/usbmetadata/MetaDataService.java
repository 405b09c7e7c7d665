/*
 * Android service that builds a per-volume metadata database for the media files on local storage
 * volumes and on a USB volume. Each start command first makes sure every volume has its album
 * folder, database folder and tables, then dispatches an integer command extra to play, pause or
 * stop the SD-side or USB-side scan. Each side keeps its own Status and MetaWorker queue. A full
 * reload enqueues a base pass that records every file into "meta_pre", followed by photo, video
 * and music passes that read their type from "meta_pre", extract details and replace that type's
 * rows in "file_meta". Setup errors are accumulated in a static buffer and reported through a
 * notification that opens the bug-report screen.
 */
package com.belvelix.ui.usbmetadata;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.belvelix.dao.ILFileMetaInfoDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.exception.ILSysFatalError;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.BugReportActivity;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MetaDataService extends Service {
	static private final String TAG = "metascan";
	private Handler myHandler = new Handler();
	/**
	 * Separate queues let the SD and USB scans be paused, resumed or cleared without affecting
	 * each other.
	 */
	private MetaWorker workerSD = null;
	private MetaWorker workerUSB = null;
	/**
	 * Returned from onBind so bound clients can reach this instance through Access.getService().
	 */
	private final IBinder binder = new Access();

	/**
	 * Key of the int extra read in onStartCommand. Values are matched exactly, so a combination
	 * such as CMD_USB_PLAY|CMD_USB_STOP (12) matches no case and is ignored.
	 */
	public static final String CMD_METASERVICE = "metaservice.command";
	public static final int CMD_STOP = 0;
	public static final int CMD_PLAY = 1;
	public static final int CMD_PAUSE = 2;
	public static final int CMD_USB_PLAY = 4;
	public static final int CMD_USB_STOP = 8;
	public static final int CMD_USB_PAUSE = 16;
	public static final int CMD_CLOSE = 99;
	/**
	 * doPlay_* reads the previous value to choose between a full reload (STOP) and resuming the
	 * worker (PAUSING).
	 */
	private volatile Status currentStatus_SD = Status.STOP;
	private volatile Status currentStatus_USB = Status.STOP;

	// for debug
	private static final StringBuffer errorStrBuf_ = new StringBuffer();
	private static MetaDataService sInstance;

	private MetaDataService() {
		workerSD = new MetaWorker();
		workerUSB = new MetaWorker();
	}

	/**
	 * Lazily creates one shared instance, checking the field again inside the lock so two racing
	 * callers don't both construct it.
	 */
	public static MetaDataService getInstance() {
		if (sInstance == null) {
			synchronized (MetaDataService.class) {
				if (sInstance == null) {
					sInstance = new MetaDataService();
				}
			}
		}
		return sInstance;
	}

	private enum Status {
		STOP, PLAYING, PAUSING,
	}

	/**
	 * Overridden so every DAO, notification and toast call in this class uses the context held by
	 * ILApplication.
	 */
	@Override
	public Context getApplicationContext() {
		return ILApplication.getContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A failure to set up the status notification is recorded and reported instead of being
		// allowed to abort service creation.
		try {
			com.belvelix.ui.usbmetadata.NotificationControl.initNotification(getApplicationContext(),
					NotificationControl.DEF_SERVICE_STATUS_STOP);
		} catch (Throwable e) {
			errorStrBuf_.append(e.toString());
			sendErrorNotification();
		}

	}

	/**
	 * Request code 88 with FLAG_UPDATE_CURRENT refreshes the "errormsg" extra on an existing
	 * PendingIntent, and the fixed id 123123 makes a later error replace the earlier notification
	 * rather than add a second one.
	 */
	private void sendErrorNotification() {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, BugReportActivity.class);
		intent.setAction("com.belvelix.SEND_LOG");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("errormsg", errorStrBuf_.toString());
		PendingIntent errPI = PendingIntent.getActivity(context, 88, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nty = new NotificationCompat.Builder(context).setContentText("Send Log Back")
				.setSmallIcon(R.drawable.app_icon_belvelix).setWhen(System.currentTimeMillis())
				.setContentIntent(errPI).build();
		NotificationManager ntyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (ntyMgr != null && nty != null) {
			ntyMgr.notify(123123, nty);
		}
	}

	/**
	 * Prints the trace, launches the activity registered for the SEND_LOG action, then ends the
	 * process with status 1. The launch has to come before System.exit, and this intent carries no
	 * error text.
	 */
	public void handleUncaughtException(Thread thread, Throwable e) {
		e.printStackTrace(); // 打印出错误信息到System.err
		Intent intent = new Intent();
		intent.setAction("com.belvelix.SEND_LOG"); // 要启动的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		System.exit(1); // 退出程序
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Preparation runs on every start, before the intent is examined, so folders and tables
		// are checked even on a sticky restart with a null intent. Any failure is reported and
		// command dispatch is skipped.
		try {
			prepare_SD();
			prepare_USB();

			if (intent == null)
				return START_STICKY;
		} catch (Throwable e) {
			errorStrBuf_.append(e.toString());
			sendErrorNotification();
			return START_STICKY;
		}

		Bundle bundle = intent.getExtras();
		int cmd;
		if (bundle != null) {
			// A missing key yields -99, which matches no case, so the call only performs
			// preparation.
			cmd = bundle.getInt(CMD_METASERVICE, -99);
			switch (cmd) {
			case CMD_STOP:
				LogUtils.printLog(TAG, "== meta service STOP ==");
				doStop_SD();
				break;

			// Stopping first resets the SD status to STOP, so PLAY always does a full reload even
			// when paused, whereas CMD_USB_PLAY resumes a paused USB scan.
			case CMD_PLAY: {
				doStop_SD();
				LogUtils.printLog(TAG, "meta service PLAYING ......");
				doPlay_SD(); }
				break;
			case CMD_PAUSE:
				doPause_SD();
				break;
			case CMD_USB_PLAY: {
				LogUtils.printLog(TAG, "meta service PLAYING(USB) ......");
				doPlay_USB(); }
				break;
			case CMD_USB_STOP:
				doStop_USB();
				break;
			case CMD_USB_PAUSE:
				doPause_USB();
				break;
			// Only removes the notification; the workers and their queued jobs are left as they
			// are.
			case CMD_CLOSE:
				NotificationControl.clearNotification(getApplicationContext());
				break;
			}
		}
		return Service.START_STICKY;
	}

	/**
	 * Status is set to PLAYING before acting. From STOP the four scan jobs are queued, from
	 * PAUSING the worker restarts, and a repeated play while PLAYING queues nothing.
	 */
	private void doPlay_USB() {
		LogUtils.printLog(TAG, "doUsbPlay ......");
		Status previouStatus = currentStatus_USB;
		currentStatus_USB = Status.PLAYING;

		switch (previouStatus) {
		case STOP:
			reload_USB();
			break;
		case PAUSING:
			workerUSB.startWork();
			break;
		case PLAYING:
		default:
			break;
		}
	}

	/**
	 * Pending jobs are dropped before the USB database is closed; the database is closed only when
	 * a USB file service currently exists.
	 */
	private void doStop_USB() {
		currentStatus_USB = Status.STOP;
		workerUSB.clearJobs();

		ILLocalFileService usb = ILFileServiceMgr.getUsbFileService();
		if (usb == null) {
			LogUtils.printLog(TAG, "doStop_USB ...return null");
			return;
		} else {
			ILFileMetaInfoDAO.closeDatabase(getApplicationContext(),
					usb.getMetaDbFilePath(), 10);
			LogUtils.printLog(TAG, "doStop_USB ...done");
		}
	}

	/**
	 * Pausing keeps the queued jobs, so a later play from PAUSING continues them instead of
	 * reloading.
	 */
	private void doPause_USB() {
		currentStatus_USB = Status.PAUSING;
		workerUSB.pauseWork();
	}

	private void doStop_SD() {
		currentStatus_SD = Status.STOP;
		workerSD.clearJobs();
	}

	private void doPlay_SD() {
		Status previouStatus = currentStatus_SD;
		currentStatus_SD = Status.PLAYING;

		switch (previouStatus) {
		case STOP:
			reload_SD();
			break;
		case PAUSING:
			workerSD.startWork();
			break;
		case PLAYING:
		default:
			break;
		}
	}

	/**
	 * Unlike the USB pause, the SD pause also switches the notification to its paused state.
	 */
	private void doPause_SD() {
		currentStatus_SD = Status.PAUSING;
		workerSD.pauseWork();
		com.belvelix.ui.usbmetadata.NotificationControl.showNotification(getApplicationContext(),
				NotificationControl.DEF_SERVICE_STATUS_PAUSE);
	}

	/**
	 * Jobs are grouped by pass across all volumes, and every base scan is queued before any typed
	 * pass that reads its "meta_pre" rows. With volumes A and B the queue becomes A-base, B-base,
	 * A-photo, B-photo, A-video, B-video, A-music, B-music.
	 */
	private void reload_SD() {
		List<ILLocalFileService> fsList = ILFileServiceMgr.getLocalFileServices();

		for (final ILLocalFileService fs : fsList) {
			scanFileBaseInfo_async(fs, workerSD);
		}

		for (final ILLocalFileService fs : fsList) {
			scanPhotoFilesInfo_async(fs, workerSD);
		}

		for (final ILLocalFileService fs : fsList) {
			scanVideoFilesInfo_async(fs, workerSD);
		}

		for (final ILLocalFileService fs : fsList) {
			scanMusicFilesInfo_async(fs, workerSD);
		}
	}

	/**
	 * With no USB service nothing is queued, yet doPlay_USB has already set PLAYING, so further
	 * USB plays do nothing until a stop.
	 */
	private void reload_USB() {

		ILLocalFileService usb = ILFileServiceMgr.getUsbFileService();
		if (usb == null) {
			LogUtils.printLog(TAG, "doUsbPlay ...return null");
			return;
		} else {
			LogUtils.printLog(TAG, "doUsbPlay ...doing");

			scanFileBaseInfo_async(usb, workerUSB);
			scanPhotoFilesInfo_async(usb, workerUSB);
			scanVideoFilesInfo_async(usb, workerUSB);
			scanMusicFilesInfo_async(usb, workerUSB);
		}
	}

	/**
	 * Shows a toast and removes the notification; worker queues are not touched here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ToastMessage.showToastMessage(this, "結束 MataDataService");
		com.belvelix.ui.usbmetadata.NotificationControl.clearNotification(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Binder handed to bound clients, giving them direct access to this service instance.
	 */
	public class Access extends Binder {
		public MetaDataService getService() {
			return MetaDataService.this;
		}
	}

	/**
	 * Runs on the caller's thread. The database location comes from the first entry's account, so
	 * all entries are expected to share one mount. An empty list returns before get(0) could fail.
	 */
	public void remove(List<ILEntry> localFiles) {
		if (localFiles.isEmpty())
			return;

		String mountPath = localFiles.get(0).getAccount().getFileMountPath();
		String[] paths = new String[localFiles.size()];
		for (int i = 0; i < localFiles.size(); i++) {
			paths[i] = localFiles.get(i).getPath();
		}
		ILFileMetaInfoDAO.delete(getApplicationContext(), mountPath
				+ MetaDataClass.DEF_METADATA_DB_FILE, paths);
	}

	/**
	 * Each call starts its own thread. Entries whose files no longer exist are skipped; every
	 * other file is classified, gets type-specific extraction and is inserted into the database
	 * under the first entry's mount.
	 */
	public void add(final List<ILEntry> localFiles) {
		LogUtils.printLog(TAG, "add " + localFiles.size());
		if (localFiles.isEmpty())
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String mountPath = localFiles.get(0).getAccount().getFileMountPath();
				List<ILFileMetaInfo> metaInfos = new ArrayList<ILFileMetaInfo>();
				for (ILEntry entry : localFiles) {
					ILFileMetaInfo info = createMetaInfo(entry);
					if (info != null) {
						metaInfos.add(info);
						scanSpecifiedFile(info, mountPath);
						ILFileMetaInfoDAO.insertMetaInfo(getApplicationContext(), info,
								mountPath + MetaDataClass.DEF_METADATA_DB_FILE);
					}
				}
			}
		}).start();
	}

	/**
	 * Rows classified as META_UNKNOW get no extraction and keep only their base file fields.
	 */
	private void scanSpecifiedFile(ILFileMetaInfo meta, String mountPath) {
		if (meta.meta_type == ILMetaType.META_VIDEO) {
			ILMetaExtractor.extractVideoMeta(meta, mountPath);
		} else if (meta.meta_type == ILMetaType.META_MUSIC) {
			ILMetaExtractor.extractMusicMeta(meta, mountPath);
		} else if (meta.meta_type == ILMetaType.META_PHOTO) {
			ILMetaExtractor.extractPhotoMeta(meta, mountPath);
		}
	}

	/**
	 * Same dispatch by type as scanSpecifiedFile, applied in place to every row in the list.
	 */
	public void scanSpecifiedFiles(List<ILFileMetaInfo> metaInfos, String mountPath) {
		for (ILFileMetaInfo meta : metaInfos) {
			if (meta.meta_type == ILMetaType.META_VIDEO) {
				ILMetaExtractor.extractVideoMeta(meta, mountPath);
			} else if (meta.meta_type == ILMetaType.META_MUSIC) {
				ILMetaExtractor.extractMusicMeta(meta, mountPath);
			} else if (meta.meta_type == ILMetaType.META_PHOTO) {
				ILMetaExtractor.extractPhotoMeta(meta, mountPath);
			}
		}
	}

	/**
	 * The wrapper catches every Throwable, so a failing pass is only logged and the worker's later
	 * jobs still run.
	 */
	public void scanVideoFilesInfo_async(final ILLocalFileService fs, MetaWorker worker) {
		worker.addJob(new Runnable() {
			@Override
			public void run() {
				try {
					scanVideoFilesInfo(fs);
				} catch (Throwable e) {
					Log.e(TAG, "scanVideoFilesInfo fail=" + e.toString());
				}
			}
		});
	}

	/**
	 * One retriever is shared by all videos and released in finally. If extraction throws, the
	 * exception propagates before "file_meta" is touched, leaving the old video rows in place.
	 */
	public void scanVideoFilesInfo(ILLocalFileService fs) {
		List<ILFileMetaInfo> movieInfos = ILFileMetaInfoDAO.queryMetaInfoByType(
				getApplicationContext(), fs.getMetaDbFilePath(), ILMetaType.META_VIDEO,
				"meta_pre");
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			for (ILFileMetaInfo meta : movieInfos) {
				VideoExtractor.parseVideoFile(meta, fs.getMountPath(), retriever);
				VideoExtractor.saveVideoPic(meta, fs.getMountPath(), retriever);
			}
			LogUtils.printLog(TAG, "scanVideoFilesInfo meta info size=" + movieInfos.size());
		} finally {
			// release can throw IOException; it is ignored so that it cannot replace an exception
			// thrown by the loop.
			try { retriever.release(); } catch (java.io.IOException e) { }
		}

		// A failed delete is only logged; the new rows are inserted regardless.
		boolean deletePhotoOk = ILFileMetaInfoDAO.deleteAllByType(getApplicationContext(),
				fs.getMetaDbFilePath(), "file_meta",
				ILMetaType.META_VIDEO);
		if (!deletePhotoOk) {
			Log.e(TAG, "fail to delete old movie records.");
		}
		ILFileMetaInfoDAO.insertMetaInfoTransaction(getApplicationContext(), movieInfos,
				fs.getMetaDbFilePath(), "file_meta");
	}

	public void scanMusicFilesInfo_async(final ILLocalFileService fs, MetaWorker worker) {
		worker.addJob(new Runnable() {
			@Override
			public void run() {
				try {
					scanMusicFilesInfo(fs);
				} catch (Throwable e) {
					Log.e(TAG, "scanMusicFilesInfo fail=" + e.toString());
				}
			}
		});
	}

	/**
	 * The parser is chosen by case-insensitive extension: flac, m4a (which uses the shared
	 * retriever), and everything else, such as mp3, aac or wav, goes through the mp3 tag parser
	 * plus album-art saving.
	 */
	public void scanMusicFilesInfo(ILLocalFileService fs) {
		List<ILFileMetaInfo> musicInfos = ILFileMetaInfoDAO.queryMetaInfoByType(
				getApplicationContext(), fs.getMetaDbFilePath(), ILMetaType.META_MUSIC,
				"meta_pre");
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			for (ILFileMetaInfo meta : musicInfos) {
				LogUtils.printLog("music", "file=" + fs.getMountPath() + meta.file_uri);
				String ext = ILEntry.getExtension(meta.file_name);
				if (ext.equalsIgnoreCase("flac")) {
					MetaDataJaudiotaggerMp3.parseFlacTag(meta, fs.getMountPath());
				} else if (ext.equalsIgnoreCase("m4a")) {
					MetaDataJaudiotaggerMp3.parseM4ATag(meta, fs.getMountPath(), retriever);
				} else {
					MetaDataJaudiotaggerMp3.parseMp3Tag(meta, fs.getMountPath());
					MetaDataJaudiotaggerMp3.saveAlbumPic(meta, fs.getMountPath());
				}
			}
			LogUtils.printLog(TAG, "scanMusicFilesInfo meta info size=" + musicInfos.size());
		} finally {
			try { retriever.release(); } catch (java.io.IOException e) { }
		}

		// Old music rows are replaced as a set: delete by type, then one transactional insert of
		// the parsed list.
		boolean deletePhotoOk = ILFileMetaInfoDAO.deleteAllByType(getApplicationContext(),
				fs.getMetaDbFilePath(), "file_meta",
				ILMetaType.META_MUSIC);
		if (!deletePhotoOk) {
			Log.e(TAG, "fail to delete old music records.");
		}
		ILFileMetaInfoDAO.insertMetaInfoTransaction(getApplicationContext(), musicInfos,
				fs.getMetaDbFilePath(), "file_meta");
	}

	public void scanPhotoFilesInfo_async(final ILLocalFileService fs, MetaWorker worker) {
		worker.addJob(new Runnable() {
			@Override
			public void run() {
				try {
					scanPhotoFilesInfo(fs);
				} catch (Throwable e) {
					Log.e(TAG, "scanPhotoFilesInfo fail=" + e.toString());
				}
			}
		});
	}

	/**
	 * Each photo's file is rebuilt as mount path plus the stored file_uri, the inverse of how
	 * createMetaInfo derived that uri.
	 */
	public void scanPhotoFilesInfo(ILLocalFileService fs) {
		List<ILFileMetaInfo> photos = ILFileMetaInfoDAO.queryMetaInfoByType(getApplicationContext(),
				fs.getMetaDbFilePath(), ILMetaType.META_PHOTO,
				"meta_pre");
		for (ILFileMetaInfo meta : photos) {
			ImageMetadata.parsePhotoV2(
					new File(fs.getMountPath() + meta.file_uri), meta);
		}
		LogUtils.printLog(TAG, "scanPhotoFilesInfo meta info size=" + photos.size());

		boolean deletePhotoOk = ILFileMetaInfoDAO.deleteAllByType(getApplicationContext(),
				fs.getMetaDbFilePath(), "file_meta",
				ILMetaType.META_PHOTO);
		if (!deletePhotoOk) {
			Log.e(TAG, "fail to delete old photo records.");
		}
		ILFileMetaInfoDAO.insertMetaInfoTransaction(getApplicationContext(), photos,
				fs.getMetaDbFilePath(), "file_meta");
	}

	public void scanFileBaseInfo_async(final ILLocalFileService fs, MetaWorker worker) {
		worker.addJob(new Runnable() {
			@Override
			public void run() {
				try {
					scanFileBaseInfo(fs);
				} catch (Throwable e) {
					Log.e(TAG, "scanFileBaseInfo fail=" + e.toString());
				}
			}
		});
	}

	/**
	 * Clears "meta_pre", walks the whole mount and inserts one row per existing file, including
	 * unknown types, in a single transaction. The typed passes then select their rows from this
	 * table.
	 */
	public void scanFileBaseInfo(ILLocalFileService fs) {
		ILFileMetaInfoDAO.deleteAll(getApplicationContext(), fs.getMetaDbFilePath(),
				"meta_pre");
		List<File> toProcessFiles = new ArrayList<File>();
		collectFilesInDirectory(new File(fs.getMountPath()), toProcessFiles);

		List<ILFileMetaInfo> metaInfos = new ArrayList<ILFileMetaInfo>();
		for (File f : toProcessFiles) {
			ILFileMetaInfo info = createMetaInfo(f, fs.getMountPath());
			if (info != null)
				metaInfos.add(info);
		}
		LogUtils.printLog(TAG, "scanFileBaseInfo meta info size=" + metaInfos.size());
		LogUtils.printLog(TAG, "db path=" + fs.getMetaDbFilePath());
		ILFileMetaInfoDAO.insertMetaInfoTransaction(getApplicationContext(), metaInfos,
				fs.getMetaDbFilePath(), "meta_pre");
	}

	/** 依照指定 Folder 蒐集底下的檔案 */
	private void collectFilesInDirectory(File folder, List<File> toProcessFiles) {

		// Any path containing "/securefolder" is excluded, both as a directory to descend into and
		// as a file to collect.
		if (folder.getAbsolutePath().contains("/securefolder"))
			return;

		File[] subFiles = folder.listFiles();
		// listFiles returns null for unreadable directories
		if (subFiles == null)
			return;
		for (File f : subFiles) {
			// Hidden entries are skipped; for a directory this prunes its whole subtree.
			if (f.isHidden())
				continue;
			if (f.isFile()) {
				if (!f.getAbsolutePath().contains("/securefolder")) {
					toProcessFiles.add(f);
				}
			} else
				collectFilesInDirectory(f, toProcessFiles);
		}

	}

	/**
	 * Resolves the entry to a File and returns null if it no longer exists, otherwise classifies
	 * it under its account's mount path.
	 */
	private ILFileMetaInfo createMetaInfo(ILEntry entry) {
		File f = new File(entry.getAbsolutePath_DA());
		if (!f.exists())
			return null;
		return createMetaInfo(f, entry.getAccount().getFileMountPath());
	}

	@SuppressLint("DefaultLocale")
	private ILFileMetaInfo createMetaInfo(File f, String mountPath) {
		ILFileMetaInfo metaInfo;
		if (!f.exists())
			metaInfo = null;
		else {
			metaInfo = new ILFileMetaInfo();
			metaInfo.meta_type = ILMetaType.META_UNKNOW;
			metaInfo.file_name = f.getName();
			// replaceFirst treats mountPath as a regular expression. With mount
			// "/storage/sdcard1", the path "/storage/sdcard1/DCIM/a.jpg" becomes "/DCIM/a.jpg".
			metaInfo.file_uri = f.getPath().replaceFirst(mountPath, "");
			metaInfo.file_size = f.length();
			// File offers no creation time, so both dates come from lastModified.
			metaInfo.file_created = new Date(f.lastModified());
			metaInfo.file_modified = new Date(f.lastModified());
			String ext = ILEntry.getExtension(metaInfo.file_name);
			if (ext != null) {
				// A short extension becomes " ", whose indexOf in every list below is 0, failing
				// the "> 0" test. For example, "ts" stays META_UNKNOW.
				if (ext.length() < 3)
					ext = " "; // error case
				else
					ext = ext.toLowerCase(Locale.ROOT);

				// The lists begin with a space, so a match must start at index 1 or later. "jpg"
				// gives 1 and becomes a photo; "jpeg" gives -1 and stays unknown.
				if (" jpg bmp png gif".indexOf(ext) > 0) {
					metaInfo.meta_type = ILMetaType.META_PHOTO;
				}

				else if (" 3gp mp4 mov asf m4a".indexOf(ext) > 0) {
					// m4a appears in the video list but is classified as music, matching the m4a
					// branch of the music pass.
					if (ext.equals("m4a")) {
						metaInfo.meta_type = ILMetaType.META_MUSIC;
					} else {
						metaInfo.meta_type = ILMetaType.META_VIDEO;
					}
				}

				else if (" mp3 aac wav".indexOf(ext) > 0) {
					metaInfo.meta_type = ILMetaType.META_MUSIC;

				} else if (" flac".indexOf(ext) > 0) {
					metaInfo.meta_type = ILMetaType.META_MUSIC;
				}
			}
		}

		return metaInfo;
	}

	/**
	 * Builds a single-line summary of a file's existence, type, permission flags, size and
	 * timestamp for logging.
	 */
	private String dumpFileInfo(File file) {
		return new String("[" + file.getAbsolutePath() + "]"
				+ " is exist=" + file.exists()
				+ " ,is folder=" + file.isDirectory()
				+ " ,is file=" + file.isFile()
				+ " ,is hidden=" + file.isHidden()
				+ " ,can Read=" + file.canRead()
				+ " ,can Write=" + file.canWrite()
				+ " ,can Excute=" + file.canExecute()
				+ " ,size=" + file.length()
				+ " ,modified=" + file.lastModified());
	}

	/**
	 * Creates the Android/data folder under the mount if it is missing, then logs it and each of
	 * its children.
	 */
	private void debugFindBelvelixFolder(String mount) {
		File rootFile = new File(mount + "/Android/data");
		LogUtils.printLog("life", "FindBelvelixFolder: " + dumpFileInfo(rootFile));
		rootFile.mkdirs();
		File[] subFiles = rootFile.listFiles();
		for (File f : subFiles) {
			LogUtils.printLog("life", "FindBelvelixFolder: " + dumpFileInfo(f));
		}
	}

	/**
	 * Returns false at the first missing app folder, album folder, database folder or database
	 * file on any local volume. For USB, only the mount folder itself is checked.
	 */
	@Deprecated
	private boolean ready() {
		List<ILLocalFileService> fsList = ILFileServiceMgr.getLocalFileServices();
		for (ILFileService fs : fsList) {
			File belvelixFolder = new File(fs.getMountPath() + "/Android/data/"
					+ ILApplication.getPkgName());
			if (!belvelixFolder.exists())
				return false;

			File albumFolder = new File(
					fs.getMountPath() + MetaDataClass.DEF_METADATA_ALBUM_PATH);
			if (!albumFolder.exists())
				return false;

			File dbFolder = new File(
					fs.getMountPath() + MetaDataClass.DEF_METADATA_DB_PATH);
			if (!dbFolder.exists())
				return false;

			String dbPath = fs.getMountPath() + MetaDataClass.DEF_METADATA_DB_FILE;
			File dbFile = new File(dbPath);
			if (!dbFile.exists())
				return false;
		}

		ILLocalFileService usb = ILFileServiceMgr.getUsbFileService();
		if (usb != null) {
			File usbFolder = new File(usb.getMountPath());
			if (!usbFolder.exists())
				return false;
		}

		return true;
	}

	/**
	 * Every failure throws ILSysFatalError, which onStartCommand catches and reports.
	 */
	private void prepare_SD() {
		List<ILLocalFileService> fsList = ILFileServiceMgr.getLocalFileServices();
		LogUtils.printLog("meta", "prepare-find #sdcard=" + fsList.size());
		// The returned array is discarded; the call is made because the platform creates the app's
		// per-volume directory, and the check below requires that directory.
		ContextCompat.getExternalFilesDirs(ILApplication.getContext(), null);

		for (ILFileService fs : fsList) {

			File belvelixFolder = new File(fs.getMountPath() + "/Android/data/"
					+ ILApplication.getPkgName());
			if (!belvelixFolder.exists() || !belvelixFolder.isDirectory()) {
				throw new ILSysFatalError("app data directory not exists");
			}

			boolean bAlbumFolder = createFolder(fs.getMountPath()
					+ ILUtil.SDCARD_ALBUM_PATH);
			if (!bAlbumFolder) {
				throw new ILSysFatalError("could not create directory :" + fs.getMountPath()
						+ ILUtil.SDCARD_ALBUM_PATH);
			}

			boolean bDBFolder = createFolder(fs.getMountPath()
					+ ILUtil.SDCARD_METADB_PATH);
			if (!bDBFolder) {
				throw new ILSysFatalError("could not create directory :" + fs.getMountPath()
						+ ILUtil.SDCARD_METADB_PATH);
			}

			try {
				ILFileMetaInfoDAO.createTables(getApplicationContext(), fs.getMountPath()
						+ ILUtil.SDCARD_METADB_FILE);
			} catch (Throwable e) {
				LogUtils.printLog("life", "prepare-after create table["
						+ (fs.getMountPath()
						+ ILUtil.SDCARD_METADB_FILE) + "] fail =" + e.toString());

				throw new ILSysFatalError("Could not create DB", e);
			}
			File dbFileAfter = new File(fs.getMountPath()
					+ ILUtil.SDCARD_METADB_FILE);
			if (!dbFileAfter.exists() || !dbFileAfter.isFile()) {
				throw new ILSysFatalError("db file not exists :"
						+ dbFileAfter.getAbsolutePath());
			}
		}
	}

	/**
	 * A missing USB service or mount is not an error, so the method returns silently. Otherwise
	 * the SD steps are repeated, except the app data directory check.
	 */
	private void prepare_USB() {
		LogUtils.printLog(TAG, "prepare_usb");
		ILLocalFileService usb = ILFileServiceMgr.getUsbFileService();
		if (usb != null) {
			File usbFolder = new File(usb.getMountPath());
			if (!usbFolder.exists())
				return;

			boolean bAlbumFolder = createFolder(usb.getMountPath()
					+ ILUtil.SDCARD_ALBUM_PATH);
			if (!bAlbumFolder) {
				throw new ILSysFatalError("could not create directory :" + usb.getMountPath()
						+ ILUtil.SDCARD_ALBUM_PATH);
			}
			LogUtils.printLog(TAG, "prebAlbumFolder=" + bAlbumFolder);

			boolean bDBFolder = createFolder(usb.getMountPath()
					+ ILUtil.SDCARD_METADB_PATH);
			if (!bDBFolder) {
				throw new ILSysFatalError("could not create directory :" + usb.getMountPath()
						+ ILUtil.SDCARD_METADB_PATH);
			}
			LogUtils.printLog(TAG, "bDBFolder=" + bDBFolder);

			String dbFilePath = usb.getMountPath()
					+ ILUtil.SDCARD_METADB_FILE;
			try {
				ILFileMetaInfoDAO.createTables(getApplicationContext(), dbFilePath);
			} catch (Throwable e) {
				LogUtils.printLog(TAG, "prepare-after create table[" + dbFilePath + "] fail ="
						+ e.toString());

				throw new ILSysFatalError("Could not create DB", e);
			}

			File dbFileAfter = new File(dbFilePath);
			if (!dbFileAfter.exists() || !dbFileAfter.isFile()) {
				throw new ILSysFatalError("db file not exists :"
						+ dbFileAfter.getAbsolutePath());
			}
		}
	}

	/**
	 * Posts to the main looper so the toast can be requested from worker threads.
	 */
	private void toast(final String msg) {
		Handler h = new Handler(this.getMainLooper());
		h.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Returns true only if the path is a directory afterwards. An existing plain file yields
	 * false. The result of mkdirs is ignored and existence is checked again, and any exception
	 * yields false.
	 */
	private boolean createFolder(String strDeviceFolder) {
		boolean bReFoloer = false;
		try {
			File fPath = new File(strDeviceFolder);
			if (!fPath.exists()) { // 是否存在
				fPath.mkdirs(); // 建立資料夾
				if (fPath.exists() && fPath.isDirectory()) {
					bReFoloer = true;
				} else {
					bReFoloer = false;
				}
			} else {
				bReFoloer = fPath.isDirectory();
			}
		} catch (Exception e) {
			bReFoloer = false;
		}
		return bReFoloer;
	}

}
