package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.belvelix.asyntask.ILTask;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.share.ShareContext;
import com.belvelix.share.ShareFactory;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.LoadingDialog;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyListDialog;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.ui.files.BackUpManager;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentDialogServerFilesList;
import com.belvelix.ui.music.FragmentDialogSongs;
import com.belvelix.ui.music.FragmentMusicPlayListDetail;
import com.belvelix.ui.photo.FragmentGridPhoto;
import com.belvelix.ui.photo.FragmentListPhoto;
import com.belvelix.ui.photo.FragmentSlidePhoto;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
		ActionBar.TabListener {

	protected static int contactPosition;

	public static ProgressDialog pLoadingDialog;
	public static MyEditDialog confirmDialog;
	private static Context mContext;
	private static String mListViewItem;
	private static NavigationDrawerFragment mNavigationDrawerFragment;
	public int mParentId = 0;
	private static List<ILEntry> mSrcOperateAryList;
	private List<ILEntry> mDesOperateAryList;
	private List<ILLocalFileService> mFileRoot;
	private ILNetFileService mNetFileRoot;
	private ILLocalFileService mUSBFileRoot;
	private ILFolder mCurrentFolder;
	private ILNetFolder mCurrentNetFolder;
	private ILLocalFolder mToLocalFolder;
	private ILNetFolder mToNetFolder;
	private ProgressDialog mProgressDialog;
	private FragmentDialogFilesList mDialogFragment;
	private FragmentDialogServerFilesList mDialogServerFragment;
	private String mDialogBackStackName;
	private ArrayList<FragmentDialogFilesList> mDialogInsList;
	private ArrayList<FragmentDialogServerFilesList> mDialogServerInsList;
	private ArrayList<String> mBackStackAryList;
	private FragmentDialogSongs mMusicSongsDialog;
	private MyListDialog selectDriveDialog;
	private MyListDynamicDialog localDeviceSelect;
	private Fragment mFragment;
	private Fragment slideFragment;
	protected static boolean progressCancel;
	protected static Future<?> mFuture;
	private List<String> shareFileNameAryList;
	private String mSharePackName;
	private String mStrErrorShareMessage;
	private static int dialogSerialNumber;
	private ArrayList<ILEntry> photoEntryAryList;

	@Override
	public void addPlayListFinish(int playListId, String playListName) {
		// The song dialog is built on the root that matches the current file root type. Only the
		// local, non-USB branch attaches OK and dismiss callbacks.
		if (FileRoot.getFileRoot() instanceof ILLocalFileService
				&& !((ILLocalFileService) FileRoot.getFileRoot()).isUsb()) {
			mMusicSongsDialog = new FragmentDialogSongs(this, mHandler, playListId, playListName,
					getResources().getString(R.string.ILMessageCodeUILayoutPlaylistAddNewSongs),
					mFileRoot.get(mParentId));
			mMusicSongsDialog.init(new FragmentDialogSongs.ILDialog() {

				@Override
				public void setOkListener() {
					LoadingDialog dialog = new LoadingDialog(mContext, "loading");
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					// Any fragment tagged "dialog" is removed in the same transaction that puts
					// the new one on the back stack.
					FragmentDialogFilesList prev = (FragmentDialogFilesList) getFragmentManager()
							.findFragmentByTag("dialog");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);
					Bundle bundleArg = new Bundle();
					// dialogSerialNumber is a static counter that is never reset, so each dialog
					// gets a fresh back-stack tag. For example, the third dialog shown gets tag
					// "3".
					dialogSerialNumber++;
					bundleArg.putInt("DIALOGSTACKNAME", dialogSerialNumber);
					mDialogBackStackName = String.valueOf(dialogSerialNumber);
					dialog.show(ft, mDialogBackStackName);
				}

				@Override
				public void dismissListener() {
					mMusicSongsDialog = null;
				}
			});
		} else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
			mMusicSongsDialog = new FragmentDialogSongs(this, mHandler, playListId, playListName,
					getResources().getString(R.string.ILMessageCodeUILayoutPlaylistAddNewSongs), mNetFileRoot);
		} else if (FileRoot.getFileRoot() instanceof ILLocalFileService
				&& ((ILLocalFileService) FileRoot.getFileRoot()).isUsb()) {
			mMusicSongsDialog = new FragmentDialogSongs(this, mHandler, playListId, playListName,
					getResources().getString(R.string.ILMessageCodeUILayoutPlaylistAddNewSongs), mUSBFileRoot);
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		FragmentDialogFilesList prev = (FragmentDialogFilesList) getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		refreshMusicAdapter();
		ft.addToBackStack(null);
		Bundle bundleArg = new Bundle();
		dialogSerialNumber++;
		bundleArg.putInt("DIALOGSTACKNAME", dialogSerialNumber);
		mDialogBackStackName = String.valueOf(dialogSerialNumber);
		mMusicSongsDialog.show(ft, mDialogBackStackName);

	}

	@Override
	public void refreshPlayListDetail() {
		if (mFragment instanceof FragmentMusicPlayListDetail) {
			((FragmentMusicPlayListDetail) mFragment).refreshAdapter();
		}

	}

	private void showDriveSelectDialog() {
		// The loading dialog covers the service lookups. It is dismissed only after the drive list
		// is showing.
		setLoadingDialog(getResources().getString(R.string.ILMessageTipLoading), false);
		mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
		selectDriveDialog = new MyListDialog(this, localDriveListener, linkCenterDriveListener, securityFolderListener);
		// The server entry is enabled only when an active net service exists and is logged in. USB
		// is marked connected whenever a USB service exists.
		if (mNetFileRoot != null && mNetFileRoot.hasLogin()) {
			selectDriveDialog.setButtonStatus(true);
		} else {
			selectDriveDialog.setButtonStatus(false);
		}
		if (mUSBFileRoot != null) {
			selectDriveDialog.setUSBConnected(true);
		} else {
			selectDriveDialog.setUSBConnected(false);
		}
		selectDriveDialog.setUsbClick(usbDriveListener);
		selectDriveDialog.show();
		pLoadingDialog.dismiss();
	}

	@Override
	public void refreshPhotoViews(List<ILEntry> deleted) {
		if (deleted != null) {
			LogUtils.printLog(LogUtils.DRAWER, "onDeleteFilesCompleteListener - onSlidePhotoDeleted " + deleted.size());
		}
		// In mode 2 only a list fragment refreshes, and it does a full refresh when deleted is
		// null. Mode 5 also refreshes an open slide view after a deletion.
		if (CurrentMode.currentMode == 2) {
			if (mFragment instanceof FragmentListPhoto) {
				if (deleted == null) {
					((FragmentListPhoto) mFragment).refreshAdapter();
				} else {
					((FragmentListPhoto) mFragment).refreshAdapter(deleted);
				}
			}
		} else if (CurrentMode.currentMode == 5) {
			if (mFragment instanceof FragmentGridPhoto) {
				((FragmentGridPhoto) mFragment).refreshAdapter(deleted);
			} else if (mFragment instanceof FragmentListPhoto) {
				((FragmentListPhoto) mFragment).refreshAdapter(deleted);
			}
			if (deleted != null && slideFragment != null && slideFragment instanceof FragmentSlidePhoto) {
				((FragmentSlidePhoto) slideFragment).refreshAdapter();
			}
		} else {
			if (mFragment instanceof FragmentGridPhoto) {
				((FragmentGridPhoto) mFragment).refreshAdapter(deleted);
			} else if (mFragment instanceof FragmentListPhoto) {
				((FragmentListPhoto) mFragment).refreshAdapter(deleted);
			}
		}
	}

	@Override
	public void setUSBFileRoot(ILLocalFileService usbFileRoot) {
		this.mUSBFileRoot = usbFileRoot;
	}

	/**
	 * share the files actually to other APPs
	 * 
	 * @param packageName
	 *            the package name
	 * @param errorMsg
	 *            the error message
	 * @throws ILInvalidArgumentException
	 */
	public void shareToOtherApp(String packageName, String errorMsg, List<ILEntry> srcOperateAryList)
			throws ILInvalidArgumentException {
		ShareContext shareContext = new ShareContext();
		mSharePackName = packageName;
		mStrErrorShareMessage = errorMsg;
		if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
			// Local files are handed straight to the target app. If no activity can take them, the
			// caller's errorMsg is shown in a warning dialog.
			try {
				shareContext.setShareApp(ShareFactory.createShareApp(mContext, packageName));
				shareContext.selectShareApp(srcOperateAryList);
			} catch (ActivityNotFoundException e) {
				Log.e("test", "ActivityNotFoundException", e);
				DialogFactory.showWarningDialog(this, mStrErrorShareMessage);
			}
		} else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
			// Server files are first downloaded into the share directory. This branch downloads
			// whatever mSrcOperateAryList holds, not the srcOperateAryList argument.
			mProgressDialog = setProgressDialog(false, getResources().getString(R.string.ILMessageTipDownloading), true);
			if (createDirIfNotExists(ILUtil.mSharePath)) {
				shareServerFiles();
			}

		}
	}

	private void shareServerFiles() throws ILInvalidArgumentException {
		shareFileNameAryList.clear();
		for (int i = 0; i < mSrcOperateAryList.size(); i++) {
			shareFileNameAryList.add(mSrcOperateAryList.get(i).getName());
		}
		try {
			// This uses the same base as createDirIfNotExists. Both resolve ILUtil.mSharePath
			// against mFileRoot.get(0), so the download goes into the directory that was just
			// checked.
			ILLocalFolder localFolder = createILFolder(mFileRoot.get(0), ILUtil.mSharePath);
			mNetFileRoot.download(mSrcOperateAryList, localFolder, downloadBeforeShareListener);
		} catch (ILInstantialError e) {
			e.printStackTrace();
		}
	}

	private void clearAllBackStack() {
		int backStackCount = 0;
		if (getFragmentManager() != null) {
			backStackCount = getFragmentManager().getBackStackEntryCount();
		}
		// The loop makes backStackCount + 1 passes. popBackStackImmediate returns false once the
		// stack is empty, so the extra pass pops nothing and commits an empty transaction.
		for (int i = 0; i <= backStackCount; i++) {
			getFragmentManager().popBackStackImmediate();
			FragmentTransaction tansaction = getFragmentManager().beginTransaction();
			tansaction.commit();
		}

		if (mBackStackAryList != null) {
			mBackStackAryList.clear();
		}
	}

	private void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				child.delete();
				DeleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}

	public boolean createDirIfNotExists(String path) {
		boolean ret = true;
		// The path is resolved against the first local root's mount path. The result is true when
		// the path already exists or mkdirs created it.
		File file = new File(mFileRoot.get(0).getMountPath(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.mProgressDialog = progressDialog;
	}

	/**
	 * This is static and depends on mContext being set. The dialog is already showing when
	 * returned, uses a 0 to 100 scale and hides the "n/100" text.
	 */
	public static ProgressDialog setProgressDialog(boolean cancelable, String message, boolean NegativeButton) {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMax(100);
		progressDialog.setProgressNumberFormat(null);
		if (NegativeButton) {
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mContext.getResources().getString(R.string.ILMessageButtonCancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressCancel = true;
							progressDialog.cancel();
							if (mFuture != null) {
								// mFuture must be a FutureTask for this cast to succeed.
								// cancel(true) also interrupts the task if it is running. Cancel
								// sets both progressCancel and the BackUpManager flag, so code
								// polling either one sees it.
								LogUtils.printLog("setFuture", "cancel " + ((FutureTask<?>) mFuture).cancel(true));
							}
							BackUpManager.setCancel(true);
						}
					});
		}
		progressDialog.show();
		progressDialog.setProgress(1);
		return progressDialog;
	}

	public static void setLoadingDialog(String message, boolean cancelable) {
		// Any loading dialog still showing is dismissed before the static reference is replaced,
		// so at most one stays on screen.
		removeDialog();
		pLoadingDialog = new ProgressDialog(mContext);
		pLoadingDialog.setCancelable(cancelable);
		pLoadingDialog.setMessage(message);
		pLoadingDialog.show();
	}

	public static void removeDialog() {
		if (pLoadingDialog != null && pLoadingDialog.isShowing()) {
			pLoadingDialog.dismiss();
		}
	}

	public static void setConfirmDialog(String message, View.OnClickListener okListener) {
		confirmDialog = new MyEditDialog(mContext, okListener);
		confirmDialog.setTitle(mContext.getResources().getString(R.string.ILMessageTipWarning));
		confirmDialog.setMessage(message, false);
		confirmDialog.setOneEditVisibility(false);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}
	
	public static void setConfirmDialogDismiss() {
		// Dismissal is left to showUiHandler. what = 1 with arg1 = 0 must match a case that
		// handler handles.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = 0;
		showUiHandler.sendMessage(msg);
		
	}

	private void dismissAllDialog() {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mDialogFragment != null) {
			mDialogFragment.dismiss();
		}
		if (mDialogServerFragment != null) {
			mDialogServerFragment.dismiss();
		}
		if (selectDriveDialog != null && selectDriveDialog.isShowing()) {
			selectDriveDialog.dismiss();
		}
		if (localDeviceSelect != null && localDeviceSelect.isShowing()) {
			localDeviceSelect.dismiss();
		}

		// mDialogInsList and mDialogServerInsList are used without a null check, so both must
		// exist before this runs.
		if (mDialogInsList.size() > 0) {
			for (FragmentDialogFilesList fragment : mDialogInsList) {
				fragment.dismiss();
			}
		}
		if (mDialogServerInsList.size() > 0) {
			for (FragmentDialogServerFilesList fragment : mDialogServerInsList) {
				fragment.dismiss();
			}
		}
		removeDialog();
	}

	/**
	 * update drawer menu
	 *
	 */
	public void refreshActionItems() {
		LogUtils.printLog("actionbar", "refreshActionItems ");
		mNavigationDrawerFragment.updateActionBarMenuIcon();
	}

	public void setRootFolder(ILFileService service) {
		mDesOperateAryList.clear();
		// The destination list always ends up holding only this root folder. A service that is not
		// local is expected to return an ILNetFolder.
		ILFolder folder = null;
		if (service instanceof ILLocalFileService) {
			folder = createILFolder(service, "/");
			mToLocalFolder = (ILLocalFolder) folder;
		} else {
			folder = service.getRootFolder();
			mToNetFolder = (ILNetFolder) folder;
		}
		mDesOperateAryList.add(folder);
		LogUtils.printLog("setfolder", "setRootFolder " + mToLocalFolder);
	}

	private void accessSecurityFolder() {
		// The secure folder sits under the USB mount and is created if absent. It also becomes the
		// only destination.
		ILLocalFolder localFolder = createILFolder(mUSBFileRoot, "/securefolder/");

		mDialogFragment = new FragmentDialogFilesList(this, mHandler, localFolder,
				getResources().getString(R.string.ILMessageCodeUILayoutSelectDrive), mUSBFileRoot);
		launchDialogFiles();
		mDesOperateAryList.clear();
		mDesOperateAryList.add((ILLocalFolder) localFolder);
		mToLocalFolder = (ILLocalFolder) localFolder;
	}

	/**
	 * folderName is appended to the mount path as is, so it needs its own leading slash. For
	 * example, mount "/mnt/usb" plus "/securefolder/" gives "/mnt/usb/securefolder/".
	 */
	private ILLocalFolder createILFolder(ILFileService service, String folderName) {
		LogUtils.printLog("createILFolder", service.getMountPath() + folderName);
		ILCredential localCredential = new ILCredential(service.getMountPath());
		File localFile = new File(service.getMountPath() + folderName);
		localFile.mkdirs();
		ILLocalFolder localFolder = new ILLocalFolder(localCredential, localFile);
		return localFolder;
	}

	private void refreshViews(List<ILEntry> list) {
		String primaryType = FileRoot.getPrimaryType().toString();
		// Matching uses contains on the type name, and the first branch that matches wins.
		if (primaryType.contains(ILPrimaryType.Photos.toString())) {
			refreshPhotoViews(list);
		} else if (primaryType.contains(ILPrimaryType.Music.toString())) {
			refreshMusicViews(list);
		} else if (primaryType.contains(ILPrimaryType.Videos.toString())) {
			refreshVideoViews(list);
		} else if (primaryType.contains(ILPrimaryType.Files.toString())) {
			if (FileRoot.getFileRoot() instanceof ILNetFileService) {
				refreshNetFileViews(mCurrentNetFolder);
			} else {
				refreshLocalFileViews(mCurrentFolder);
			}
		}
		// After any refresh, all open dialogs close and multiple selection is cleared.
		dismissAllDialog();
		clearMutipleSelectStatus();
	}

	public static NavigationDrawerFragment getDrawerFragment() {
		return mNavigationDrawerFragment;
	}

	/**
	 * Only a null argument has an effect: it empties the shared static source list. A non-null
	 * list is not stored.
	 */
	public static void setSrcOperateFiles(List<ILEntry> entry) {
		if (entry == null) {
			mSrcOperateAryList.clear();
		}
	}

	public void setslideShow() {
		slideFragment = null;
	}

	public void setPhotoShowAryList(ArrayList<ILEntry> entryAryList) {
		// The contents are copied, and the caller's list itself is not kept.
		photoEntryAryList.clear();
		photoEntryAryList.addAll(entryAryList);
	}

	private void performAutoLead() {
		mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		this.mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
		mNavigationDrawerFragment.refreshMenuItems(mNetFileRoot, mUSBFileRoot);
		LogUtils.printLog("drawermusic", "performAutoLead " + mNetFileRoot + " " + mUSBFileRoot);
	}

	public void resetSrcOperateFiles(List<ILEntry> srcFileList) {
		// The contents are copied into the shared static list, replacing what it held.
		mSrcOperateAryList.clear();
		mSrcOperateAryList.addAll(srcFileList);
	}

	private void serverUnconnected() {
		// Clearing the active server and then re-reading the services refreshes the drawer without
		// a server.
		ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
		performAutoLead();
	}

	private void launchDialogFiles() {
		Bundle bundleArgs = new Bundle();
		dialogSerialNumber++;
		bundleArgs.putInt("DIALOGSTACKNAME", dialogSerialNumber);
		mDialogFragment.setArguments(bundleArgs);
		mDialogBackStackName = String.valueOf(dialogSerialNumber);
		mDialogFragment.show(getFragmentManager(), mDialogBackStackName);

		// The instance is recorded so dismissAllDialog can close every file dialog opened this
		// way.
		mDialogInsList.add((FragmentDialogFilesList) mDialogFragment);
	}

	private void checkIfContactFile() {
		// OK is enabled only for the contact item at position 0 when the first destination path
		// ends in "vcf". The match is case-sensitive.
		if (mListViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutContact))
				&& contactPosition == 0) {
			if (mDesOperateAryList != null && mDesOperateAryList.size() > 0) {
				if (mDesOperateAryList.get(0) != null && mDesOperateAryList.get(0).getPath().endsWith("vcf")) {
					if (mDialogFragment != null) {
						mDialogFragment.setOkButtonStatus(true);
					}
					if (mDialogServerFragment != null && mDialogServerInsList.size() > 0) {
						mDialogServerFragment.setOkButtonStatus(true);
					}
				} else {
					if (mDialogFragment != null) {
						mDialogFragment.setOkButtonStatus(false);
					}
					if (mDialogServerFragment != null && mDialogServerInsList.size() > 0) {
						mDialogServerInsList.get(mDialogServerInsList.size() - 1).setOkButtonStatus(false);
					}
				}
			}
		}
	}

	public void setFuture(Future<?> future) {
		LogUtils.printLog("setFuture", "Main setFuture " + (future instanceof ILTask));
		// This is kept static so the cancel button of the static progress dialog can reach it.
		mFuture = future;
	}

}
