/*
 * Lists the entries of one folder from an ILFileService in a ListView and lets the user select
 * several of them through an action mode to upload, delete or select all. setLoadingData shows a
 * loading dialog and asks the service for either the current folder or, when there is none, the
 * virtual root. A virtual root result is narrowed to its fourth entry and listed again. Folder
 * results go through fileHandler, which builds a new adapter, sorts it and schedules the dialog's
 * removal. Selection state is shared by the adapter callbacks, the action mode listener and the
 * lifecycle methods through mSelectAryList, multiChoiceAction, onItemClick and _onPause, and each
 * reset sets CurrentMode.currentMode to 15.
 */
package com.belvelix.ui.files;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.ILRefreshViewSingleFile;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.OperateFileFactory;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class FragmentListFilesV2 extends Fragment {

	protected static final String TAG = FragmentListFilesV2.class.getName();
	/**
	 * Static, so every instance shares it; onCreateView refreshes it from the current
	 * configuration.
	 */
	protected static int mOrientation = 0;
	// uploadMode for upload files
	protected boolean uploadMode;
	/**
	 * The running selection action mode, stored by onCreateActionMode; it is finished when the
	 * selection empties, after a delete, on resume and from clearMutipleSelectStatus.
	 */
	protected ActionMode multiChoiceAction;
	/**
	 * Runs updateTimer one second after a listing is shown, to take down the loading dialog.
	 */
	protected Handler delayHandler = new Handler();
	protected List<ILEntry> mFileList;
	protected ILEntry entry = null;
	protected Handler mHandler;
	/**
	 * Rebuilt to hold only the folder chosen from the virtual root listing.
	 */
	protected List<ILEntry> mStackBackList;
	TextView tvItemName;
	private FilesListAdapterV2 mFileListAdapter;
	private ILFolder mCurrentFolder;
	private ListView mListView;
	/**
	 * Entries currently checked; initCurrentFolder replaces it with a new empty list, so moving to
	 * another folder drops the selection.
	 */
	private List<ILEntry> mSelectAryList;
	private ILFileService mFileRoot;
	private LinearLayout mTitleBar;
	private TextView mTVNoData;
	private Context mContext;
	private OperateFileFactory.FileOperator mFileOperator;
	/**
	 * True between onPause and onResume, so onDestroyActionMode skips its reset while paused;
	 * onResume clears the selection itself.
	 */
	private boolean _onPause;

	/**
	 * Receives listing results as what 0 and runs them on the thread that created this fragment.
	 */
	private Handler fileHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Copies the service's list into a new one that this fragment owns, then sets the
				// empty view from its size.
				mFileList = new ArrayList<ILEntry>();
				mFileList.addAll((List<ILEntry>) msg.obj);
				setEmptyView(mFileList.size());
				// A fresh adapter is built for every listing, so earlier check and filter state is
				// not carried over.
				mFileListAdapter = FileListAdapterFactory.getFileListAdapterV2(mContext, mFileRoot, mHandler);
				mFileListAdapter.addData(mFileList);
				// The sort choice saved under "listClickPosition" is reapplied, with 0 when
				// nothing is saved.
				int sortPosition = MySharedPreferences.getIntData("listClickPosition", 0);
				mFileListAdapter.sortFileList(sortPosition);
				mFileListAdapter.setListAdapterCallbacks(getAdatperCallback());
				// Before onCreateView the list view is null; the adapter is still kept in the
				// field, and onCreateView attaches it later.
				if (mListView != null) {
					mListView.setAdapter(mFileListAdapter);
				}
				mFileListAdapter.notifyDataSetChanged();
				FragmentListFilesV2.this.delayHandler.postDelayed(updateTimer, 1000);
			}
		}

		private FilesListAdapterV2.ListAdapterCallbacks getAdatperCallback() {

			return new FilesListAdapterV2.ListAdapterCallbacks() {
				@Override
				public void onFolderClicked(ILEntry entry) {
					LogUtils.printLog(TAG, "onFolderClicked" + entry.getPath());
					// Making the clicked folder current also resets the selection list before the
					// reload.
					initCurrentFolder((ILFolder) entry);
					setLoadingData();
				}

				@Override
				public void setSelectMode(boolean isAdd, ILEntry entry) {
					// Adds or removes the entry; an empty selection ends the action mode, and a
					// non-empty one starts it and updates the count subtitle.
					if (isAdd) {
						mSelectAryList.add(entry);
					} else {
						mSelectAryList.remove(entry);
					}
					if (mSelectAryList.size() == 0) {
						if (multiChoiceAction != null) {
							multiChoiceAction.finish();
						}
					} else {
						// The choice mode check starts the action mode only for the first selected
						// item, not again for each later one.
						if (mListView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
							mListView.startActionMode(multichoice);
							mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
							mListView.setMultiChoiceModeListener(multichoice);
						}
						// refresh the select mode, it not clear anything.
						setMutipleSelectTitle();
						LogUtils.printApplauseLog("Files Select", "Files Select " + mSelectAryList.size());
					}
				}

				@Override
				public void finishSelectMode() {
					// Marks the coming end of the action mode as caused by an item click, so
					// onDestroyActionMode keeps the selection.
					onItemClick = true;
				}

				@Override
				public void showPreviousList() {
					// Hides the "no data" text when the adapter returns to a previous list.
					mTVNoData.setVisibility(View.GONE);
				}

				@Override
				public void launchOtherApp(String packageName, String errorMsg, List<ILEntry> srcOperateILEntry) {
					try {
						((MainActivity) getActivity()).shareToOtherApp(packageName, errorMsg, srcOperateILEntry);
					} catch (ILInvalidArgumentException e) {
						LogUtils.printLog(LogUtils.FragmentListFiles, "ILInvalidArgumentException");
						// An invalid share request from the activity is shown to the user as a
						// warning dialog.
						DialogFactory.showWarningDialog(mContext, e.toString());
					}
				}

			};
		}
	};
	private AbsListView.MultiChoiceModeListener multichoice = new AbsListView.MultiChoiceModeListener() {
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Clears the flag, so ending this mode resets the selection unless finishSelectMode
			// sets it again first.
			onItemClick = false;
			mode.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeTip));
			mode.setSubtitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeSingle));
			multiChoiceAction = mode;
			mode.getMenuInflater().inflate(R.menu.main, menu);
			MenuItem upload = menu.findItem(R.id.action_upload);
			MenuItem play = menu.findItem(R.id.action_play);
			// The main menu is reused: action_grid gets the trash icon and deletes, action_play
			// gets the check_all icon and toggles select all, and search and more are hidden.
			MenuItem trash = menu.findItem(R.id.action_grid);
			MenuItem search = menu.findItem(R.id.action_search);
			MenuItem more = menu.findItem(R.id.action_more);
			upload.setIcon(R.drawable.upload);
			trash.setIcon(R.drawable.trash);
			play.setIcon(R.drawable.check_all);
			search.setVisible(false);
			more.setVisible(false);
			setMenuButtonListener(upload, trash, play);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The reset runs only when not paused and not ended by an item click: it clears
			// checks, turns off multi-choice, empties the selection and the activity's source
			// files, and refreshes the action bar items.
			if (!_onPause) {
				LogUtils.printLog("Files", "onDestroyActionMode");

				if (!onItemClick) {
					mFileListAdapter.clearCheck();
					mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					mSelectAryList.clear();
					MainActivity.setSrcOperateFiles(null);
					CurrentMode.currentMode = 15;
					((MainActivity) getActivity()).refreshActionItems();
				}
			}
		}
	};
	private boolean onItemClick;
	/**
	 * Deletes every selected entry through the file operator, then ends the action mode and closes
	 * the confirm dialog.
	 */
	private View.OnClickListener onConfirmDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mFileOperator.Delete(mSelectAryList);
			multiChoiceAction.finish();
			MainActivity.setConfirmDialogDismiss();
			LogUtils.printApplauseLog("Files Delete", "Files Delete " + mSelectAryList.size());
		}
	};
	private ILFileService.OnListCompleteListener primaryCompleteListener = new ILFileService.OnListCompleteListener() {

		@Override
		public void onComplete(List<ILEntry> fileList, ILIError error) {
			// A successful result is handed to fileHandler; on failure an ILError shows its own
			// text and any other error shows the generic load-failure string.
			if (error == null) {

				ToastMessage.showToastMessage(mContext, "primaryCompleteListener-onComplete" + fileList.size());

				for (int i = 0; i < fileList.size(); i++) {
					LogUtils.printLog(TAG, "name " + fileList.get(i).getName());
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = fileList;
				fileHandler.sendMessage(msg);
			} else {
				if (error instanceof ILError) {
					DialogFactory.showWarningDialog(mContext, error.toString());
				} else {
					DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail),
							mContext);
				}
			}
		}
	};
	/**
	 * Given to the file operator; after a delete it ends the action mode, clears checks and
	 * reloads the current folder.
	 */
	private ILRefreshViewSingleFile refreshViewListener = new ILRefreshViewSingleFile() {
		/**
		 * when the delete finished should reset the select status,
		 * reload the list and dismiss the dialog.
		 */
		@Override
		public void refreshAdapter(List<ILEntry> deleted) {
			LogUtils.printLog("Files", "refreshAdapter");
			CurrentMode.currentMode = 15;
			((MainActivity) getActivity()).refreshActionItems();
			multiChoiceAction.finish();
			mFileListAdapter.clearCheck();
			setLoadingData();
			// The empty view is set from the list still held now, and fileHandler sets it again
			// when the new listing arrives.
			setEmptyView(mFileList.size());
			MainActivity.setConfirmDialogDismiss();

		}

		@Override
		public void setFuture(Future<?> future) {
		}

		@Override
		public void setProgress(int progress) {
		}

		@Override
		public void showWarningMessage(String warmMessage) {
			DialogFactory.showWarningDialog(mContext, warmMessage);
			MainActivity.setConfirmDialogDismiss();
		}

		@Override
		public void showMessage(List<ILEntry> tips, String comfirmMessage) {
		}

		@Override
		public void setScreenOff() {
		}
	};
	private Runnable updateTimer = new Runnable() {
		@Override
		public void run() {
			MainActivity.removeDialog();
		}
	};
	/**
	 * Handles the virtual root listing: index 3 must exist, and if it is a folder it becomes the
	 * only back-stack entry and is listed through primaryCompleteListener.
	 */
	private ILFileService.OnListCompleteListener vitualCompleteListener = new ILFileService.OnListCompleteListener() {

		@Override
		public void onComplete(List<ILEntry> fileList, ILIError error) {
			if (error != null) {
				if (error instanceof ILError) {
					DialogFactory.showWarningDialog(mContext, error.toString());
				} else {
					DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail),
							mContext);
				}
			} else {
				if (fileList.get(3) instanceof ILFolder) {
					try {
						mStackBackList = new ArrayList<ILEntry>();
						mStackBackList.add(fileList.get(3));
						mFileRoot.listFiles((ILFolder) fileList.get(3), primaryCompleteListener);
					} catch (ILInvalidArgumentException e) {
						LogUtils.printLog(LogUtils.FragmentListFiles, "ILInvalidArgumentException");
					}
				}
			}
			// Runs on success and on error alike; a chained folder listing schedules its own
			// removal through fileHandler.
			MainActivity.removeDialog();
		}
	};

	/**
	 * folder may be null, in which case the first load lists the virtual root; the file operator
	 * is built here with refreshViewListener so that deletes report back to this fragment.
	 */
	public FragmentListFilesV2(Context context, Handler handler, ILFolder folder, ILFileService fileService) {
		LogUtils.printLog(TAG, "constructor");
		CurrentMode.currentMode = 15;
		mHandler = handler;
		mContext = context;
		mFileRoot = fileService;
		OperateFileFactory OperatorFactory = new OperateFileFactory(mContext, mFileRoot, refreshViewListener);
		mFileOperator = OperatorFactory.getFileOperator();
		initCurrentFolder(folder);
	}

	private void initCurrentFolder(ILFolder folder) {
		mSelectAryList = new ArrayList<ILEntry>();
		mCurrentFolder = folder;

	}

	/**
	 * The first load starts here, once the hosting activity exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLoadingData();
	}

	/**
	 * Reattaches the adapter, closes its popups and shows the title bar only outside portrait
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtils.printLog("Files", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		if (mListView != null) {
			mListView.setAdapter(mFileListAdapter);
			if (mFileListAdapter != null) {
				mFileListAdapter.notifyDataSetChanged();
				mFileListAdapter.dismissPopupWindows();
			}
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTitleBar != null) {
				mTitleBar.setVisibility(View.GONE);
			}
		} else {
			if (mTitleBar != null) {
				mTitleBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter may still be null here if no listing has arrived yet; fileHandler attaches
		// it later.
		View view = inflater.inflate(R.layout.framgent_files, container, false);
		mTitleBar = (LinearLayout) view.findViewById(R.id.titlebar);
		mTVNoData = (TextView) view.findViewById(R.id.nodata);
		mListView = (ListView) view.findViewById(R.id.filelistview);
		mListView.setAdapter(mFileListAdapter);
		mTitleBar = (LinearLayout) view.findViewById(R.id.titlebar);
		mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTitleBar != null) {
				mTitleBar.setVisibility(View.GONE);
			}
		} else {
			if (mTitleBar != null) {
				mTitleBar.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		_onPause = true;
	}

	/**
	 * Any selection left from before the pause is discarded: the list is emptied, checks are
	 * cleared and the action mode is finished.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.printLog("Files", "onResume");
		CurrentMode.currentMode = 15;
		// always clear the select list when resume.
		mSelectAryList.clear();
		// when resume, have clear the listview selector.
		if (mFileListAdapter != null) {
			mFileListAdapter.clearCheck();
		}
		_onPause = false;
		onItemClick = false;
		if (multiChoiceAction != null) {
			multiChoiceAction.finish();
		}
	}

	/**
	 * @return true if current folder can back to parent folder.
	 */
	public boolean hasParentFolder() {
		// not root.
		return mCurrentFolder != null ? !((ILLocalFolder) mCurrentFolder).isRoot : false;
	}

	/**
	 * Navigate to the parent folder.
	 */
	public void toParentFolder() {
		// Requires a non-null ILLocalFolder as the current folder; after the reload starts,
		// mHandler receives what 99 with the new folder as its object.
		ILFolder parentFolder = ((ILLocalFolder) mCurrentFolder).getParentFolder();
		initCurrentFolder(parentFolder);
		setLoadingData();
		Message msg = new Message();
		msg.what = 99;
		msg.obj = mCurrentFolder;
		mHandler.sendMessage(msg);
	}

	/**
	 * Clear the multiple select status and dismiss the multiple mode.
	 */
	public void clearMutipleSelectStatus() {
		// Ends the action mode, then clears the adapter's own selection and checks and refreshes
		// the activity's action items.
		LogUtils.printLog("Files", "clearMutipleSelectStatus");
		if (multiChoiceAction != null) {
			multiChoiceAction.finish();
		}
		if (mFileListAdapter != null) {
			mFileListAdapter.clearSelectAryList();
			mFileListAdapter.clearCheck();
		}
		CurrentMode.currentMode = 15;
		((MainActivity) getActivity()).refreshActionItems();
	}

	/**
	 * The adapter returns how many entries match, and that count decides whether the "no data"
	 * text shows; without an adapter only the log runs.
	 */
	public void searchFileList(String search, boolean isSetFilter) {
		if (mFileListAdapter != null) {
			int count = mFileListAdapter.searchFileList(search, isSetFilter);
			setEmptyView(count);
			LogUtils.printLog("Files", "searchFileList " + isSetFilter + " count " + count);
		}
		LogUtils.printApplauseLog("Files Search", "Files Search " + search);
	}

	private void sendData(MenuItem item) {
		LogUtils.printLog("Files", "sendData");
		// The upload popup is anchored to the menu item's action view, and only while the fragment
		// is attached.
		if (getActivity() != null) {
			((MainActivity) getActivity()).onCreatePopupWindows(item.getActionView());
		}
	}

	/**
	 * Lists the given folder, or the virtual root for null, without changing mCurrentFolder or
	 * showing the loading dialog.
	 */
	public void setAdapter(ILFolder fileEntry) throws ILInvalidArgumentException {
		if (fileEntry == null) {
			mFileRoot.listFiles(null, vitualCompleteListener);
		} else {
			mFileRoot.listFiles(fileEntry, primaryCompleteListener);
			LogUtils.printApplauseLog("Files Folder Click", "Files Folder Click");
		}
	}

	/**
	 * Shows the loading dialog, which updateTimer or the virtual listener removes later.
	 */
	private void setLoadingData() {
		LogUtils.printLog("Files", "setLoadingData");
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		if (mCurrentFolder == null) {
			mFileRoot.listFiles(null, vitualCompleteListener);
		} else {
			LogUtils.printLog(LogUtils.FragmentListFiles, "currentFolder - " + mCurrentFolder.getPath());
			mFileRoot.listFiles(mCurrentFolder, primaryCompleteListener);
		}
	}

	/**
	 * Each menu listener returns false after doing its work.
	 */
	private void setMenuButtonListener(MenuItem upload, MenuItem trash, MenuItem play) {
		upload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				sendData(item);
				return false;
			}
		});
		trash.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Deletion is refused if any selection is a non-empty folder at "/securefolder"
				// whose parent lies under the USB mount path; a failing check, such as the folder
				// cast on a plain file, is printed and that entry is skipped.
				for (int i = 0; i < mSelectAryList.size(); i++) {
					try {
						if (!ILUtil.isFolderEmpty((ILFolder) mSelectAryList.get(i))
								&& (mSelectAryList.get(i)).getPath().equals("/securefolder")
								&& (mSelectAryList.get(i)).getParentPathname()
										.startsWith(ILFileServiceMgr.getUsbFileService().getMountPath())) {
							DialogFactory.showWarningDialog(mContext,
									getResources().getString(R.string.ILMessageTipSecurityFolderDelete));
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				MainActivity.setConfirmDialog(
						mContext.getResources().getString(R.string.ILMessageTipDeleteFiles), onConfirmDeleteListener);
				return false;
			}
		});
		play.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			// Belongs to this listener, so a new action mode starts it again at false.
			private boolean mSelectAll;

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				mSelectAll = !mSelectAll;
				// With 5 files and 2 selected, the flag flips to true, all 5 are selected and the
				// subtitle shows 5; the next click flips it to false, clears everything and ends
				// the mode, and a full selection always forces deselection.
				if (mSelectAryList.size() == mFileList.size()) {
					mSelectAll = false;
				}
				mFileListAdapter.selectAll(mSelectAll);
				mSelectAryList.clear();
				if (mSelectAll) {
					mSelectAryList.addAll(mFileList);
				} else {
					multiChoiceAction.finish();
				}
				setMutipleSelectTitle();
				return false;
			}
		});
	}

	private void setMutipleSelectTitle() {
		// One item shows the single-item text; any other count, including 0, puts the count before
		// the plural text, for example "3 " plus that string.
		switch (mSelectAryList.size()) {
		case 1:
			multiChoiceAction.setSubtitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeSingle));
			break;
		default:
			multiChoiceAction.setSubtitle(mSelectAryList.size() + " "
					+ mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeMutiple));
		}
	}

	public void sortFileList(int which) {
		LogUtils.printLog("Files", "sortFileList " + which);
		// Needs an adapter, so it is only valid after the first listing has arrived.
		mFileListAdapter.sortFileList(which);
	}

	/**
	 * Shows the "no data" view when the list is empty.
	 */
	private void setEmptyView(int size) {
		// The text view is null before onCreateView, and the call then does nothing.
		if (mTVNoData != null) {
			if (size == 0) {
				mTVNoData.setVisibility(View.VISIBLE);
			} else {
				mTVNoData.setVisibility(View.GONE);
			}
		}
	}
}
