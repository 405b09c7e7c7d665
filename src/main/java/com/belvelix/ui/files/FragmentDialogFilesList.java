/*
 * Shows a folder-browsing dialog that lists entries from an ILFileService and lets the user
 * confirm the current location or a selected file. The constructor starts an asynchronous listing.
 * A root listing is narrowed to one folder, whose contents arrive through primaryCompleteListener
 * and are posted to fileHandler. fileHandler rebuilds the adapter and attaches it to the dialog
 * that onCreateDialog made, if that dialog exists yet. OK and Cancel delegate to MainActivity,
 * while Back only sends message 25 to the caller's handler.
 */
package com.belvelix.ui.files;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyFragmentDialog;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentDialogFilesList extends DialogFragment {
	protected static final String TAG = FragmentDialogFilesList.class.getName();
	private ILFileService mFileRoot;
	private Context mContext;
	private ILFolder mCurrentFolder;
	/**
	 * Same list instance throughout: fileHandler clears and refills it and gives it to each new
	 * adapter, so getFileList returns what the adapter was built from.
	 */
	protected List<ILEntry> mFileList;
	private FilesDialogListAdapter mFileListAdapter;
	protected boolean clickFolder;
	protected ILEntry entry;
	private Handler mHandler;
	protected MyEditDialog showQuestionDialog;
	/**
	 * Holds at most one entry, the last file picked in the adapter; folders are never added, so an
	 * empty list means no file is selected.
	 */
	private ArrayList<ILEntry> _clickAryList;
	private MyFragmentDialog customizeDialog;

	/**
	 * Set only by rootCompleteListener, as a one-element list holding the folder that was opened
	 * from the root listing.
	 */
	protected List<ILEntry> mStackBackList;

	protected ArrayList<String> questionLabel;

 
	@SuppressLint("ValidFragment")
	public FragmentDialogFilesList(Context context, Handler handler, ILFolder currentFolder, String title, ILFileService fileRoot) {
		mFileRoot = fileRoot;
		mHandler = handler;
		mCurrentFolder = currentFolder;
		mContext = context;
		_clickAryList = new ArrayList<ILEntry>();
		mFileList = new ArrayList<ILEntry>();
		// A null folder lists the service root first; rootCompleteListener then descends into one
		// folder before anything is shown.
		if (currentFolder == null) {
			LogUtils.printLog(LogUtils.FragmentDialogFilesList, "currentFolder - " + currentFolder);
			fileRoot.listFiles(null, rootCompleteListener);
		} else {
			LogUtils.printLog(LogUtils.FragmentDialogFilesList, "currentFolder - " + currentFolder.getPath());
			fileRoot.listFiles(currentFolder, primaryCompleteListener);
		}

	}

	@Override
	public Dialog getDialog() {
		return super.getDialog();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogUtils.printLog(LogUtils.FragmentDialogFilesList, "onCreateDialog");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.r_okcanceldialog, null, false);
		// mFileListAdapter is still null if the listing has not arrived yet; fileHandler attaches
		// the adapter later through setAdapter.
		customizeDialog = new MyFragmentDialog(getActivity() ,mFileListAdapter, backListener, okButtonListener, cancelButtonListener);
		ListView listview = (ListView) layout.findViewById(R.id.dialoglistview);
		listview.setSelector(R.drawable.background_selector);
		customizeDialog.setFolderText(mFileRoot, mCurrentFolder);

		// OK starts disabled only when MainActivity's clicked item equals the contact layout
		// string and the contact position is 0.
		if (MainActivity.getListViewClickItem()
				.equals(mContext.getResources().getString(R.string.ILMessageCodeUILayoutContact))
				&& MainActivity.getContactPosition() == 0) {
			customizeDialog.setOkButtoStatus(false);
		} else {
			customizeDialog.setOkButtoStatus(true);
		}

		return customizeDialog;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.printLog(LogUtils.FragmentDialogFilesList, "onSaveInstanceState");

		outState.putInt("curChoice", 1);

	}

	@Override
	public void onPause() {
		LogUtils.printLog(LogUtils.FragmentDialogFilesList, "onPause");
		super.onPause();
		// The dialog is dismissed whenever the fragment pauses, so it does not stay on screen
		// across a pause.
		if (customizeDialog != null) {
			if (customizeDialog.isShowing()) {
				customizeDialog.dismiss();
			}
		}
		
	}
	
	public void setRefreshAdapter(){
		if(mFileListAdapter != null){
			mFileListAdapter.setAdapter();
		}
	}

	private View.OnClickListener okButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

				LogUtils.printLog("dopositive", " click " + _clickAryList.size());
				// At the root with no file chosen, the service itself is handed to MainActivity as
				// the root folder before the positive action runs.
				if (mCurrentFolder == null && _clickAryList.size() == 0) {
					((MainActivity) mContext).setRootFolder(mFileRoot);
				}
				((MainActivity) mContext).doPositiveClick();

		}
	};

	private View.OnClickListener cancelButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity) mContext).doNegativeClick();
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Back is not handled here; the caller's handler receives message 25 and decides what
			// to show next.
			Message msg = new Message();
			msg.what = 25;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the fragment, which moves listing results onto that thread.
	 */
	private Handler fileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				LogUtils.printLog(TAG, "size " + ((List) msg.obj).size());
				mFileList.clear();
				mFileList.addAll((List) msg.obj);
				// A new adapter is built for every listing; mode values 25 and 23 are passed
				// through unchanged.
				mFileListAdapter = new FilesDialogListAdapter(mContext, mFileList, mHandler);
				mFileListAdapter.setMode(25, 23);
				mFileListAdapter.init(new FilesDialogListAdapter.DialogListAdapterCallbacks() {

					@Override
					public void onChangeOkButtonStatus(boolean enableStatus) {
						customizeDialog.setOkButtoStatus(enableStatus);
					}

					@Override
					public void setOperateFilelist(ILEntry mOperateFileList) {
						// Each selection replaces the previous one, for example picking file A and
						// then file B leaves only B in the list.
						_clickAryList.clear();
						if (mOperateFileList != null) {

							if (mOperateFileList.isFolder()) {
								// Selecting a folder for which this check returns true disables
								// OK; other folders leave the button unchanged.
								if(ILUtil.checkIfSecureFolderToShowPassWord((ILFolder) mOperateFileList)){
									customizeDialog.setOkButtoStatus(false);
								}
							} else {
								_clickAryList.add(mOperateFileList);
							}

						}

					}
				});

				// The listing can finish before onCreateDialog runs; onCreateDialog then passes
				// the finished adapter to the new dialog.
				if (customizeDialog != null) {
					customizeDialog.setAdapter(mFileListAdapter);
				}
			
			} 
		}
	};

	private ILFileService.OnListCompleteListener rootCompleteListener = new ILFileService.OnListCompleteListener() {
		@Override
		public void onComplete(List<ILEntry> fileList, ILIError error) {
			if (error != null) {
				if (error instanceof ILError) {
					DialogFactory.showWarningDialog(mContext, error.toString());
				} else {
					DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
				}
			} else {
				// Only the fourth entry of the root listing is used, and only when it is a folder;
				// for other entry types nothing further is listed.
				if (fileList.get(3) instanceof ILFolder) {
					try {
						mStackBackList = new ArrayList<ILEntry>();
						mStackBackList.add(fileList.get(3));
						mFileRoot.listFiles((ILFolder) fileList.get(3), primaryCompleteListener);
					} catch (ILInvalidArgumentException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	private ILFileService.OnListCompleteListener primaryCompleteListener = new ILFileService.OnListCompleteListener() {
		@Override
		public void onComplete(List<ILEntry> fileList, ILIError error) {
			if (error == null) {
				for (int i = 0; i < fileList.size(); i++) {
					LogUtils.printLog(TAG, "fileListsize " + fileList.size() + " name " + fileList.get(i).getName());
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = fileList;
				fileHandler.sendMessage(msg);
			} else if (error instanceof ILError) {
				DialogFactory.showWarningDialog(mContext, error.toString());
			} else {
				DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
			}
			// Runs after every outcome, whether the result was posted or an error was shown.
			MainActivity.removeDialog();
		}
	};

	public void setOkButtonStatus(boolean status) {
		customizeDialog.setOkButtoStatus(status);
	}

	public List<ILEntry> getFileList() {
		return mFileList;
	}
	
	public ILFolder getmCurrentFolder(){
		return mCurrentFolder;
	}
}
