/*
 * Backs up files to either the logged-in network service or the USB service. doAction shows the
 * drive chooser; picking a target opens a skip/overwrite chooser and sets mFileService. OK then
 * starts BackUpManager.uploadPhotos, whose callbacks close the loading dialog, run the progress
 * dialog, toggle screen status and show the final success or failure dialog. mContext is cast to
 * MainActivity, so it must be one. mSrcServiceToUpload, set in loadFilesFinish, decides whether
 * showMessage reports success.
 */
package com.belvelix.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.LongTextDialogProxy;
import com.belvelix.ui.dialog.MyListDialog;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.ui.files.BackUpManager;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class SettingBackup implements ILSetting{
	
	private Context mContext;
	private MyListDynamicDialog backupDialog;
	private MyListDialog selectDriveDialog;
	private ILNetFileService mNetFileRoot;
	private ILLocalFileService mUSBFileRoot;
	/**
	 * Source service from the latest loadFilesFinish call. showMessage reads it to decide whether
	 * a success message is shown.
	 */
	private BackUpManager.Service mSrcServiceToUpload;
	
	private LongTextDialogProxy mOrientationObserver;
	protected boolean mSkipBackUpFlag;//Skip-true;Override-false
	/**
	 * Backup destination. It is set by the drive click listeners before the skip/overwrite
	 * chooser's OK can be pressed.
	 */
	protected ILFileService mFileService;
	protected static final String TAG = SettingBackup.class.getName();
	/**
	 * Created in loadFilesFinish only when there are files to upload. showProgress and
	 * backupSuccess check it for null.
	 */
	protected ProgressDialog mProgressDialog;
	protected boolean mOnProgress;
	
	@Override
	public void doAction(Context context, final ContactBackup.ILContact contact) {
		mContext = context;
		showDriveSelectDialog();
	}
	
	/**
	 * Row 0 is skip and row 1 is overwrite, matching how backUpItemClickListener sets
	 * mSkipBackUpFlag.
	 */
	private void showBackupChooseDialog(Context context){
		ArrayList<String> backUpLocalToServer = new ArrayList<String>();
        backUpLocalToServer.add(context.getResources().getString(R.string.ILMessageCodeUILayoutBackupSkip));
        backUpLocalToServer.add(context.getResources().getString(R.string.ILMessageCodeUILayoutBackupOverwrite));
		backupDialog = new MyListDynamicDialog(context,backUpItemClickListener,backUpLocalToServer);
		backupDialog.setTitle(context.getResources().getString(R.string.ILMessageCodeUILayoutBackup));
		backupDialog.setTwoButtonVisible();
		backupDialog.setOkButtonListener(backUpChooseListener);
        backupDialog.show();
	}
	
	@Override
	public void setOrientationObserver(LongTextDialogProxy observer) {
		mOrientationObserver = observer;
	}
	
	private void BackUpFiles() {
		// The static cancel flag is cleared before every run, so a value left from an earlier run
		// does not affect this one.
		BackUpManager.mCancel = false;
        BackUpManager backup = new BackUpManager(mContext, mFileService);
        backup.uploadPhotos(mSkipBackUpFlag, new BackUpManager.BackUpManagerCallbacks() {
            @Override
            public void showMessage(List<ILEntry> allFailedList, int totalFilesCount) {
            	LogUtils.printLog("setFuture", "showMessage "+allFailedList.size()+ " "+BackUpManager.mCancel);
                MainActivity.removeDialog();
                if (allFailedList != null && allFailedList.size() == 0) {
                    // With a single local service, success is always shown when nothing failed.
                    // With more than one, a pass whose source is PRIMARY_CARD shows no message
                    // even with zero failures, while a pass from any other source does.
                    if (ILFileServiceMgr.getLocalFileServices().size() == 1) {
                        DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipBackUpSuccess),
                                mContext);
                    } else if (ILFileServiceMgr.getLocalFileServices().size() > 1
                            && mSrcServiceToUpload != BackUpManager.Service.PRIMARY_CARD) {
                        DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipBackUpSuccess),
                                mContext);
                    }

                } else {
                	// Any failed entries are listed in a result dialog instead of the success
                	// message.
                	DialogFactory.showResultDialog(allFailedList,
                            mContext.getResources()
                                    .getString(R.string.ILMessageTipUploadFailTitle),
                                    mContext);
                }
                mProgressDialog.dismiss();
                ILUtil.setScreenStatus((MainActivity)mContext,false);
            }
            @Override
            public void setBackUploadFuture(Future<?> mBackUploadFuture) {
            	LogUtils.printLog("setFuture", "setBackUploadFuture "+ mBackUploadFuture);
                // A non-null upload future is handed to MainActivity through setFuture.
                if(mBackUploadFuture!=null){
            		((MainActivity)mContext).setFuture(mBackUploadFuture);
                	LogUtils.printLog(TAG, "future CANCEL !");
                }
            }
            @Override
            public void uploadBackUpFiles(float progress) {
            }
            
            @Override
            public void loadFilesFinish(int totalFilesCount, BackUpManager.Service srcServiceToUpload) {
            	LogUtils.printLog("backupmanager", "loadFilesFinish "+srcServiceToUpload+" "+totalFilesCount);
            	mSrcServiceToUpload= srcServiceToUpload;
                MainActivity.pLoadingDialog.dismiss();
                if (totalFilesCount == 0) {
                    if (ILFileServiceMgr.getLocalFileServices().size() == 1) {
                        backupSuccess();
                    } else if (ILFileServiceMgr.getLocalFileServices().size() > 1
                            && srcServiceToUpload != BackUpManager.Service.PRIMARY_CARD) {
                       backupSuccess();
                    }
                } else {
                    if (srcServiceToUpload == BackUpManager.Service.PRIMARY_CARD) {
                        mProgressDialog = MainActivity.setProgressDialog(false, mContext.getResources()
                                .getString(R.string.ILMessageTipUploadingPrimary), true);
                    } else {
                        mProgressDialog = MainActivity.setProgressDialog(false, mContext.getResources()
                                .getString(R.string.ILMessageTipUploadingSDCard), true);
                    }
                    ILUtil.setScreenStatus((MainActivity)mContext,false);
                    LogUtils.printLog("backup", "loadFileFinish "+ totalFilesCount);
                }
            }
            
            @Override
            public void showProgress(int progress) {
               if (mProgressDialog != null) {
            	   // Progress is clamped to at least 1: 0 becomes 1, and 37 stays 37.
            	   mProgressDialog.setProgress(progress <= 1 ? 1 : progress);
               }
               LogUtils.printLog("setFuture", "progress "+progress);
            }
            
            @Override
            public void removeDialog() {
                mProgressDialog.dismiss();
            }

        });
	}
	AdapterView.OnItemClickListener backUpItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	backupDialog.setSelectedMode(position);
        	backupDialog.setOkButtonEnable();
            if (position == 0) {
       		 	mSkipBackUpFlag = true;
       		 LogUtils.printApplauseLog("Settings BackUp(Skip existing files)", "Settings BackUp(Skip existing files)");
            } else if (position == 1) {
            	mSkipBackUpFlag = false;
            	LogUtils.printApplauseLog("Settings BackUp(Override existing files)", "Settings BackUp(Override existing files)");
            }
        }
    };
	/**
	 * Closes the drive chooser, shows the scanning dialog and starts the backup, then closes this
	 * chooser. If ILInvalidArgumentException is thrown, it is printed and the lines after the
	 * failing call are skipped, so this chooser stays open.
	 */
	View.OnClickListener backUpChooseListener = new View.OnClickListener() {
        public void onClick(View v) {
         	try {
         		if (selectDriveDialog != null) {
         			selectDriveDialog.dismiss();
         		}
				MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipScanServer),false);
				BackUpFiles();
				ILUtil.setScreenStatus((MainActivity)mContext,true);
				backupDialog.dismiss();
    		} catch (ILInvalidArgumentException e) {
    			e.printStackTrace();
    		}
        }
    };
    private void showDriveSelectDialog(){
		// The loading dialog covers building the chooser and is dismissed right after show().
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading),false);
		mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
		selectDriveDialog = new MyListDialog(mContext, null, linkCenterClickListener,null);
		// The network entry is enabled only when an active service exists and is logged in. The
		// USB entry follows whether a USB service exists.
		if (mNetFileRoot == null || !mNetFileRoot.hasLogin()) {
			selectDriveDialog.setButtonStatus(false);
		}
		else{
			selectDriveDialog.setButtonStatus(true);
		}
		if(null == mUSBFileRoot){
			selectDriveDialog.setUSBConnected(false);
		}
		else{
			selectDriveDialog.setUSBConnected(true);
		}
		selectDriveDialog.setLocalDisable();
		selectDriveDialog.setUsbClick(linkUSBClickListener);
		selectDriveDialog.show();
		MainActivity.pLoadingDialog.dismiss();
    }
    /**
     * Reads the active service again at click time and returns silently if it is missing or not
     * logged in.
     */
    private View.OnClickListener linkCenterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
			if (mNetFileRoot == null || !mNetFileRoot.hasLogin()) {
				return;
			}
			showBackupChooseDialog(mContext);
			mFileService = mNetFileRoot;
		}
	};
	
	private View.OnClickListener linkUSBClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showBackupChooseDialog(mContext);
			mFileService = mUSBFileRoot;
		}
	};
	
	/**
	 * Used when the scan finds no files. It closes MainActivity's dialog, shows success, and
	 * closes the progress dialog if one exists.
	 */
	private void backupSuccess() {
		MainActivity.removeDialog();
		DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipBackUpSuccess), mContext);		
        if (mProgressDialog != null) {
        	mProgressDialog.dismiss();
        }
	}
}
