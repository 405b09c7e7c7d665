/*
 * Shows a dialog for browsing folders on the active network file service and confirming a location
 * or an entry. Listing requests start in the constructor, which then shows MainActivity's loading
 * dialog. A root listing descends into the entry at index 3. Each result or error reaches
 * fileHandler, which builds the adapter and removes the loading dialog. OK and Cancel go to
 * MainActivity; Back sends message 24 to the caller's handler.
 */
package com.belvelix.ui.files;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyServerFragmentDialog;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentDialogServerFilesList extends DialogFragment {
	private ILNetFileService mFileRoot;
	private Context mContext;
	private ILNetFolder mCurrentFolder;
	protected List<ILEntry> mFileList;
	private FilesDialogListAdapter mFileListAdapter;

	protected ILEntry entry;
	protected Handler mHandler;

	private ArrayList<ILEntry> _clickAryList;
	private MyServerFragmentDialog customizeDialog;
	protected boolean clickFolder;

	@SuppressLint("ValidFragment")
	public FragmentDialogServerFilesList(Context context, Handler handler, ILNetFolder currentFolder, String title) throws ILInvalidArgumentException {

		mHandler = handler;
		// The service is taken from ILFileServiceMgr at construction, so the dialog keeps using it
		// even if the active service changes later.
		mFileRoot = ILFileServiceMgr.getActiveNetFileService();
		mContext = context;
		mCurrentFolder = currentFolder;
		_clickAryList = new ArrayList<ILEntry>();
		if (currentFolder == null) {
			mFileRoot.listFiles(null, rootCompleteListener);
		} else {
			LogUtils.printLog(LogUtils.FragmentServerListFiles, "currentFolder - " + currentFolder.getPath());
			mFileRoot.listFiles(currentFolder, primaryCompleteListener);
			// clickFolder is also set by the adapter's OK-status callback.
			clickFolder = true;
		}
		// fileHandler removes this loading dialog only after a queued message is handled, which
		// happens after the constructor returns, so removal always follows this call.
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogUtils.printLog(LogUtils.FragmentDialogFilesList, "onCreateDialog");
		 customizeDialog = new MyServerFragmentDialog(getActivity(), mFileListAdapter, backListener,
				okListener, cancelListener);
		// mFileListAdapter may still be null here; fileHandler sets it on the dialog once the
		// listing arrives.
		customizeDialog.setFolderText(mCurrentFolder);
		if (MainActivity.getListViewClickItem()
				.equals(mContext.getResources().getString(R.string.ILMessageCodeUILayoutContact))
				&& MainActivity.getContactPosition() == 0) {
			customizeDialog.setOkButtoStatus(false);
		} else {
			customizeDialog.setOkButtoStatus(true);
		}
		return customizeDialog;
	}

	private View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			LogUtils.printLog("dopositive", " click " + _clickAryList.size());
			// At the root with nothing selected, the service is passed to MainActivity as the root
			// before the positive action.
			if (mCurrentFolder == null && _clickAryList.size() == 0) {
				((MainActivity) mContext).setRootFolder(mFileRoot);
			}
			((MainActivity) mContext).doPositiveClick();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity) mContext).doNegativeClick();
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Message msg = new Message();
			// The caller's handler receives message 24 and handles going back.
			msg.what = 24;
			mHandler.sendMessage(msg);
		}
	};
	public void setRefreshAdapter(){
		if(mFileListAdapter != null){
			mFileListAdapter.setAdapter();
		}
	}

	private ILFileService.OnListCompleteListener rootCompleteListener = new ILFileService.OnListCompleteListener() {
		@Override
		public void onComplete(List<ILEntry> fileList, ILIError error) {
			if (error == null) {
				for (int i = 0; i < fileList.size(); i++) {
					LogUtils.printLog(LogUtils.FragmentServerListFiles, "rootCompleteListener " + fileList.get(i).getPath());
				}
				try {
					// The entry at index 3 of the root listing is cast to a folder and listed in
					// turn; its contents arrive through primaryCompleteListener.
					mFileRoot.listFiles((ILFolder) fileList.get(3), primaryCompleteListener);
				} catch (ILInvalidArgumentException e) {
					e.printStackTrace();
				}

			} else if (error instanceof ILError) {
				DialogFactory.showWarningDialog(mContext, error.toString());
				// Message 1 carries no list; it only makes fileHandler remove the loading dialog.
				fileHandler.sendEmptyMessage(1);
			} else {
				DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
				fileHandler.sendEmptyMessage(1);
			}
		}
	};

	private ILFileService.OnListCompleteListener primaryCompleteListener = new ILFileService.OnListCompleteListener() {
		@Override
		public void onComplete(List<ILEntry> fileList, ILIError error) {
			if (error != null) {
				if (error instanceof ILError) {
					DialogFactory.showWarningDialog(mContext, error.toString());
				} else {
					DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
				}
				fileHandler.sendEmptyMessage(1);
			} else {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = fileList;
				fileHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Handles message 0 by building the adapter. For every message, including error message 1, it
	 * removes the loading dialog.
	 */
	private Handler fileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The adapter gets a fresh copy of the result; mFileList is not filled in this
				// class.
				List<ILEntry> fileList = new ArrayList<ILEntry>();
				fileList.addAll((List) msg.obj);
				mFileListAdapter = new FilesDialogListAdapter(mContext, fileList, mHandler);
				mFileListAdapter.setMode(24, 27);
				mFileListAdapter.init(new FilesDialogListAdapter.DialogListAdapterCallbacks() {

					@Override
					public void onChangeOkButtonStatus(boolean enableStatus) {

						customizeDialog.setOkButtoStatus(enableStatus);
						// Any OK-status change from the adapter marks that a folder has been
						// clicked.
						clickFolder = true;
					}

					@Override
					public void setOperateFilelist(ILEntry mOperateFileList) {

						// Unlike the local variant, folders are selectable too; the list holds at
						// most the last entry picked.
						_clickAryList.clear();
						if (mOperateFileList != null) {

							_clickAryList.add(mOperateFileList);
						}
					}
				});

				// The listing can arrive before onCreateDialog; the dialog then receives the
				// adapter when it is built.
				if (customizeDialog != null) {
					customizeDialog.setAdapter(mFileListAdapter);
				}
				mFileListAdapter.notifyDataSetChanged();

			}
			MainActivity.removeDialog();
		}
	};

	public void setOkButtonStatus(boolean status) {
		if (customizeDialog != null) {
			customizeDialog.setOkButtoStatus(status);
		}
	}
	
	public ILEntry getmCurrentFolder(){
		return mCurrentFolder;
	}

}
