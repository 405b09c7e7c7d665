/*
 * Shows the entries of a network folder in a paged list, with search, multi-selection in a
 * contextual action mode, and delete or send of the selected entries. setLoadingData empties the
 * lists and asks the net file service for page 1. onPagingListListener appends each page to
 * mFileList and mSaveAryList and posts message 0 to fileHandler, which passes the list to the
 * adapter. It keeps asking for the next page while fewer items than the reported total are held;
 * scrolling can also ask for it. A search puts its pages into mFileList through
 * searchByPagingListener and message 1, and ending the search restores mSaveAryList. Adapter
 * callbacks fill mSelectAryList, which delete uses; ending selection sets CurrentMode.currentMode
 * back to 28.
 */
package com.belvelix.ui.files;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.ILRefreshViewSingleFile;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.OperateFileFactory;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The fragment lint check is silenced because the only constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class FragmentServerListFiles extends Fragment {

	/**
	 * Entries the user has checked, added and removed by the adapter's setSelectMode callback;
	 * delete works on this list.
	 */
	protected List<ILEntry> mSelectAryList;
	/**
	 * Entries held for display: listing pages in normal mode, and search results appended to it
	 * while searching.
	 */
	protected List<ILEntry> mFileList;
	/**
	 * Search results gathered across search pages; cleared at the start of each search.
	 */
	protected List<ILEntry> mSearchFileList;
	/**
	 * Copy of every listing page received, put back into mFileList when a search ends.
	 */
	protected List<ILEntry> mSaveAryList;
	/**
	 * Folder the current search runs in, kept so that later search pages query the same folder.
	 */
	private ILNetFolder netFolder;

	private static final int NUMBER_ITEMS_PAGE = 10;
	private static final int NUMBER_ITEMS_SEARCH = 10;
	private Context mContext;
	/**
	 * Index of the last listing page answered; pullMoreData sends no request for this same index.
	 */
	private int mStartPage = 0;

	private View mFooterView;
	private LinearLayout mTitleBar;
	private ListView mListView;
	private FilesListAdapter mFileListAdapter;
	private AbsListView.OnScrollListener onScrollListener;
	/**
	 * Sort code from ILUtil.sortUtil, sent as orderBy with each listing page.
	 */
	private int _fileSort;
	protected TextView mTVNoData;
	public static int mOrientation = 0;
	protected Handler delayHandler = new Handler();
	private ILFileService.OnDavPagingListCompleteListener onPagingListListener;
	private ILFileService.OnDavPagingListCompleteListener searchByPagingListener;
	/**
	 * True while more items are expected. onScroll recomputes it, and onComplete clears it while
	 * it works and sets it again at the end.
	 */
	protected boolean bLoadingMore;
	protected boolean shouldLoadData;
	protected int mTotalNumItems;
	protected int mSearchCurrentPage;
	protected int mSearchTotalFiles;
	/**
	 * True once the last listing request has been answered (with or without an error);
	 * pullMoreData sends only when it is true, so one listing page is in flight at a time.
	 */
	private boolean pagingComplete;
	protected ActionMode multiChoiceAction;
	protected Handler mHandler;
	protected ILEntry entry;
	ImageView ivIcon;
	TextView tvItemName;
	protected boolean uploadMode;

	private ILNetFolder mCurrentFolder;
	private ILNetFileService mFileRoot;
	private OperateFileFactory.FileOperator mFileOperator;
	/**
	 * Set in onPause and cleared in onResume, so an action mode that ends because of a pause keeps
	 * the selection state.
	 */
	private boolean _onPause;
	private String searchTypeText;
	protected boolean searchPaging;
	/**
	 * First visible row and its top offset, saved in onStop and restored in onResume.
	 */
	private int mViewPosition;
	private int mViewTop;
	/**
	 * Set when the adapter ends select mode, so onDestroyActionMode then skips its reset.
	 */
	private boolean onItemClick;
	/**
	 * Chooses whether a scroll asks for the next search page or the next listing page.
	 */
	protected CurretnMode mCurrentMode = CurretnMode.NORMAL;

	/**
	 * The no-argument Handler runs messages on the looper of the thread that built the fragment.
	 * Message 0 shows mFileList, message 1 shows mSearchFileList, and either one removes the
	 * loading dialog.
	 */
	private Handler fileHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setEmptyView(mFileList.size());
				if (mFileListAdapter != null) {
					mFileListAdapter.addData(mFileList);
					mFileListAdapter.notifyDataSetChanged();
					// The callbacks are set again on every message 0; each call replaces the
					// earlier ones.
					mFileListAdapter.setListAdapterCallbacks(new FilesListAdapter.ListAdapterCallbacks() {
						@Override
						public void showEmptyView(int size) {
							setEmptyView(size);
						}

						@Override
						public void showPreviousList() {
							mTVNoData.setVisibility(View.GONE);
						}

						@Override
						public void setSelectMode(boolean add, ILEntry entry) {
							if (add)
								mSelectAryList.add(entry);
							else
								mSelectAryList.remove(entry);

							// An empty selection ends the action mode. Otherwise modal
							// multi-choice starts, and the choice-mode check keeps a second action
							// mode from being started while one is active.
							if (mSelectAryList.size() == 0) {
								if (multiChoiceAction != null)
									multiChoiceAction.finish();
							} else {
								if (mListView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
									mListView.startActionMode(multichoice);
									mListView
											.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
									mListView
											.setMultiChoiceModeListener(multichoice);
								}

								setMutipleSelectTitle();
								LogUtils.printApplauseLog("Files Select", "Files Select "
										+ mSelectAryList.size());
							}

						}

						@Override
						public void finishSelectMode() {
							// Set before finishing so onDestroyActionMode keeps the checks and the
							// selection list.
							onItemClick = true;
							if (multiChoiceAction != null)
								multiChoiceAction.finish();
						}

						@Override
						public void launchOtherApp(String packageName, String warningMessage,
								List<ILEntry> srcOperateILEntry) {
							// The hosting activity must be a MainActivity; an invalid argument is
							// shown as a warning dialog.
							try {
								((MainActivity) getActivity()).shareToOtherApp(packageName, warningMessage, srcOperateILEntry);
							} catch (ILInvalidArgumentException e) {
								Log.e(LogUtils.FragmentListFiles, "ILInvalidArgumentException", e);
								DialogFactory.showWarningDialog(mContext, e.toString());
							}
						}
					});
				}
			} else if (msg.what == 1) {
				// Search results are pushed to the adapter only after this message arrives, and
				// the empty view follows their count.
				LogUtils.printLog("search ", "searchFile " + mSearchFileList.size());
				mFileListAdapter.addData(mSearchFileList);
				mFileListAdapter.notifyDataSetChanged();
				setEmptyView(mSearchFileList.size());
			}

			MainActivity.removeDialog();
		}
	};

	private AbsListView.MultiChoiceModeListener multichoice = new AbsListView.MultiChoiceModeListener() {
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
				boolean checked) {
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The full reset runs only when the user ended the mode: not during a pause and not
			// when the adapter finished it.
			if (!_onPause && !onItemClick) {
				mFileListAdapter.clearCheck();
				mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				mSelectAryList.clear();
				MainActivity.setSrcOperateFiles(null);
				CurrentMode.currentMode = 28;
				((MainActivity) getActivity()).refreshActionItems();
			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// The main menu is reused: the upload item acts as send and the grid item shows a
			// trash icon and acts as delete; play, search and more are hidden.
			mode.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeTip));
			mode.setSubtitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeSingle));
			// Kept so that setSelectMode, onResume, refreshAdapter and clearMutipleSelectStatus
			// can finish the mode.
			multiChoiceAction = mode;
			mode.getMenuInflater().inflate(R.menu.main, menu);
			MenuItem send = menu.findItem(R.id.action_upload);
			MenuItem trash = menu.findItem(R.id.action_grid);
			MenuItem play = menu.findItem(R.id.action_play);
			MenuItem search = menu.findItem(R.id.action_search);
			MenuItem more = menu.findItem(R.id.action_more);
			send.setIcon(R.drawable.upload);
			trash.setIcon(R.drawable.trash);
			play.setVisible(false);
			search.setVisible(false);
			more.setVisible(false);

			setMenuButtonListener(send, trash);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}
	};

	/**
	 * One selected entry shows the single-item text; any other count, for example 3, shows "3 "
	 * followed by the multiple-item text.
	 */
	private void setMutipleSelectTitle() {
		switch (mSelectAryList.size()) {
		case 1:
			multiChoiceAction.setSubtitle(mContext.getResources().getString(
					R.string.ILMessageCodeUILayoutSelectModeSingle));
			break;
		default:
			multiChoiceAction.setSubtitle(mSelectAryList.size() + " "
					+ mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeMutiple));
			break;
		}
	}

	/**
	 * Both listeners return false, so the menu's normal click handling still runs. Send opens the
	 * activity's popup at the item's action view; trash asks for confirmation first and deletes
	 * through onConfirmDeleteListener.
	 */
	private void setMenuButtonListener(MenuItem send, MenuItem trash) {
		send.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				sendData(item);
				return false;
			}
		});

		trash.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MainActivity.setConfirmDialog(mContext.getResources().getString(R.string.ILMessageTipDeleteFiles), onConfirmDeleteListener);
				return false;
			}
		});
	}

	private void sendData(MenuItem item) {
		LogUtils.printLog(LogUtils.FragmentGridPhoto, "MenuItem " + item.toString());

		// getActivity is null once the fragment is detached, and then nothing happens.
		if (getActivity() != null)
			((MainActivity) getActivity()).onCreatePopupWindows(item.getActionView());
	}

	/**
	 * Field initializers run before this body, so refreshViewListener is already set when it is
	 * passed to the factory. fileRoot is cast to ILNetFileService, so callers must pass that
	 * subtype or the cast throws.
	 */
	public FragmentServerListFiles(Context context, Handler handler, ILNetFolder currentFolder,
			ILFileService fileRoot) throws ILInvalidArgumentException {
		CurrentMode.currentMode = 28;

		this.mHandler = handler;
		this.mContext = context;
		this.mSearchFileList = new ArrayList<ILEntry>();
		this.mSelectAryList = new ArrayList<ILEntry>();
		this.mFileList = new ArrayList<ILEntry>();
		this.mSaveAryList = new ArrayList<ILEntry>();
		this.mCurrentFolder = currentFolder;
		this.mFileRoot = (ILNetFileService) fileRoot;
		OperateFileFactory operatorFactory = new OperateFileFactory(this.mContext, mFileRoot,
				refreshViewListener);
		this.mFileOperator = operatorFactory.getFileOperator();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.printLog("filePaging", "onActivityCreated");

		// setListener must run before the list view gets onScrollListener; setLoadingData then
		// builds the listeners again and asks for page 1.
		setListener();
		setLoadingData();

		// The adapter is built once and kept when the activity is created again.
		if (mFileListAdapter == null) {
			mFileListAdapter = FileListAdapterFactory.getFileListAdapter(mContext, mFileRoot,
					mHandler);
		}
		if (mListView != null && mListView.getAdapter() == null) {
			mListView.setAdapter(mFileListAdapter);
		}
		mListView.setOnScrollListener(onScrollListener);
	}

	/**
	 * Runs before onActivityCreated, so mListView and mFooterView exist when loading starts. The
	 * footer is inflated without a parent and is added to the list only when another page is
	 * requested.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LogUtils.printLog(LogUtils.FragmentServerListFiles, "onCreateViews");
		View view = inflater.inflate(R.layout.framgent_files, container, false);
		mTitleBar = (LinearLayout) view.findViewById(R.id.titlebar);
		this.mTVNoData = (TextView) view.findViewById(R.id.nodata);
		this.mListView = (ListView) view.findViewById(R.id.filelistview);
		this.mFooterView = inflater.inflate(R.layout.footview, null);
		mOrientation = getResources().getConfiguration().orientation;
		// The title bar is hidden in portrait and shown in landscape; onConfigurationChanged
		// repeats this rule.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.GONE);
		} else {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Clears any selection left from before the pause and returns to the row saved in onStop.
	 */
	public void onResume() {
		super.onResume();
		CurrentMode.currentMode = 28;
		mSelectAryList.clear();
		if (mFileListAdapter != null)
			mFileListAdapter.clearCheck();
		_onPause = false;
		onItemClick = false;

		mListView.setSelection(mViewPosition);
		mListView.setSelectionFromTop(mViewPosition, mViewTop);

		// _onPause and onItemClick are both false here, so finishing the mode runs the full reset
		// in onDestroyActionMode.
		if (multiChoiceAction != null) {
			multiChoiceAction.finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		_onPause = true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mListView != null) {
			// Setting the adapter again makes the list redraw its rows for the new configuration;
			// the adapter's popups are closed as well.
			mListView.setAdapter(mFileListAdapter);
			if (mFileListAdapter != null) {
				mFileListAdapter.notifyDataSetChanged();
				mFileListAdapter.dismissPopupWindows();
			}
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.GONE);
		} else {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.VISIBLE);
		}
	}

	private void setEmptyView(final int size) {
		if (mTVNoData != null) {
			if (size == 0)
				mTVNoData.setVisibility(View.VISIBLE);
			else
				mTVNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * The file operator reports through refreshAdapter after a delete; the other callbacks either
	 * do nothing or show a warning and close the confirm dialog.
	 */
	private ILRefreshViewSingleFile refreshViewListener = new ILRefreshViewSingleFile() {

		@Override
		public void setProgress(int progress) {

		}

		@Override
		public void showWarningMessage(String warningMessage) {
			DialogFactory.showWarningDialog(mContext, warningMessage);
			MainActivity.setConfirmDialogDismiss();
		}

		@Override
		public void showMessage(List<ILEntry> fileList, String message) {

		}

		@Override
		public void refreshAdapter(List<ILEntry> deleteAryList) {
			if (multiChoiceAction != null) {
				multiChoiceAction.finish();
			}
			mFileListAdapter.clearCheck();
			mFileListAdapter.deleteAryList(deleteAryList);
			// mFileList is changed only when both it and the deleted list have entries; the empty
			// view then follows the remaining count.
			if (mFileList != null && mFileList.size() > 0 && deleteAryList != null
					&& deleteAryList.size() > 0)
				mFileList.removeAll(deleteAryList);
			mFileListAdapter.notifyDataSetChanged();
			setEmptyView(mFileList.size());
			MainActivity.setConfirmDialogDismiss();
			CurrentMode.currentMode = 28;
			((MainActivity) getActivity()).refreshActionItems();
		}

		@Override
		public void setScreenOff() {

		}

		@Override
		public void setFuture(Future<?> future) {

		}
	};

	private View.OnClickListener onConfirmDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Deletes the selected entries and then reloads the whole listing from page 1; the log
			// reads the selection size after the delete call.
			mFileOperator.Delete(mSelectAryList);
			setLoadingData();
			LogUtils.printApplauseLog("Files Delete", "Files Delete " + mSelectAryList.size());
		}
	};

	/**
	 * The folder argument is not used; the current folder is reloaded.
	 */
	public void setAdapter(ILNetFolder currentNetFolder) throws ILInvalidArgumentException {
		LogUtils.printLog("testsearch", "setAdapter");
		this.setLoadingData();
	}

	/**
	 * Stores the sort code and reloads the listing.
	 */
	public void sortFileList(int sortType) {
		LogUtils.printLog("sortFileList", "sortFileList");
		this._fileSort = ILUtil.sortUtil(sortType);
		setLoadingData();
	}

	/**
	 * A search runs only when focus is true and the text is not empty; it starts at page 1 in the
	 * current folder, or in "/" when there is none. In every other case the mode becomes NORMAL,
	 * except that empty text with focus true leaves the mode at SEARCH, and the saved listing is
	 * shown again.
	 */
	public void searchFileList(String typeText, boolean focus) throws ILInvalidArgumentException {

		mSearchFileList.clear();//clear the last search data.
		mFileList.clear();
		searchTypeText = typeText;
		if (focus) {
			mCurrentMode = CurretnMode.SEARCH;
		} else {
			mCurrentMode = CurretnMode.NORMAL;
		}
		if (!searchTypeText.equals("") && focus == true) {
			LogUtils.printApplauseLog("Files Search", "Files Search "
					+ searchTypeText);
			MainActivity.setLoadingDialog(
					mContext.getResources().getString(R.string.ILMessageTipSearching), true);

			if (mCurrentFolder != null) {
				// A new folder object is built from the service credential and the current path,
				// so later search pages use the same one.
				netFolder = new ILNetFolder(mFileRoot.getCredentail(),
						mCurrentFolder.getPath());
				mFileRoot.searchWithPaging(getPagingInfo(1), netFolder,
						typeText, searchByPagingListener);
				
			} else {
				netFolder = new ILNetFolder(mFileRoot.getCredentail(), "/");
				try {
					mFileRoot.searchWithPaging(getPagingInfo(1), netFolder,
							typeText, searchByPagingListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// restore the list saved before searching
			mFileList.addAll(mSaveAryList);
			if (mFileListAdapter != null) {
				mFileListAdapter.addData(mFileList);
			}
			setEmptyView(mFileList.size());
			if (!mSaveAryList.isEmpty()) {
				LogUtils.printLog("testPage", " search " + mSaveAryList.get(0).getName());
			}

		}
	}

	/**
	 * Ends selection without a reload; mContext must be a MainActivity for the action bar refresh.
	 */
	public void clearMutipleSelectStatus() {
		if (multiChoiceAction != null) {
			multiChoiceAction.finish();
		}
		if (mFileListAdapter != null) {
			mFileListAdapter.clearSelectAryList();
		}
		CurrentMode.currentMode = 28;
		if (mContext != null) {
			((MainActivity) mContext).refreshActionItems();
		}
	}

	public void setLoadingData() {
		LogUtils.printLog("serverfilePaging", "startLoadingData " );
		if (mCurrentFolder != null) {
			LogUtils.printLog("filePaging", "startLoadingData " + mCurrentFolder.getName());
		}
		// The sort code is read from the "listClickPosition" preference (default 0), so it
		// replaces any value set before.
		_fileSort = ILUtil.sortUtil(MySharedPreferences.getIntData("listClickPosition",
				0));
		MainActivity.setLoadingDialog(
				mContext.getResources().getString(R.string.ILMessageTipLoading), true);
		// Both lists are emptied because onComplete appends to them. mSaveAryList is the copy that
		// is restored when a search ends. The listeners are created again so that pages of an
		// earlier listing are dropped.
		setListener();
		mFileList.clear();
		mSaveAryList.clear();
		// With no current folder the listing is requested with a null folder; nothing is requested
		// when mFileRoot is null.
		if (mCurrentFolder == null) {
			if (mFileRoot != null) {
				mFileRoot.listFilesWithPageV2(getILPagingInfo(1, _fileSort),
						null, onPagingListListener);
			}
		} else {
			LogUtils.printLog(LogUtils.FragmentServerListFiles,
					"currentFolder - " + mCurrentFolder.getPath());
			if (mFileRoot != null) {
				mFileRoot.listFilesWithPageV2(getILPagingInfo(1, _fileSort), mCurrentFolder,
						onPagingListListener);
			}
			LogUtils.printApplauseLog("Files Folder Click", "Files Folder Click");
		}
	}

	/**
	 * Sends a request only for a page other than the last one answered, and only when the previous
	 * request has been answered. For example, with mStartPage 2 a call with 3 asks for page 3 and
	 * clears pagingComplete, so a second scroll before the reply does nothing.
	 */
	private void pullMoreData(int startPage) throws ILInvalidArgumentException {
		LogUtils.printLog("pullMoreData", "serverFiles  " + mStartPage + " "
				+ startPage + " " + pagingComplete);
		if (startPage != mStartPage && pagingComplete) {
			ILPagingInfo pagingInfo = getILPagingInfo(startPage, _fileSort);
			if (mCurrentFolder == null) {
				mFileRoot.listFilesWithPageV2(pagingInfo, null, onPagingListListener);
			} else {
				mFileRoot.listFilesWithPageV2(pagingInfo, mCurrentFolder,
						onPagingListListener);
			}
			mFooterView.setVisibility(View.VISIBLE);
			if (mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(mFooterView);
			pagingComplete = false;
		}
	}

	/**
	 * Pages start at 1, hold 10 items each and carry the sort code as orderBy.
	 */
	public static ILPagingInfo getILPagingInfo(int pageIndex, int sortType) {
		ILPagingInfo paging = new ILPagingInfo();
		paging.request.page = pageIndex;
		paging.request.perPage = NUMBER_ITEMS_PAGE;
		paging.request.orderBy = sortType;
		return paging;
	}

	/**
	 * Every call builds three new listeners; the identity check in onPagingListListener depends on
	 * this.
	 */
	private void setListener() {
		LogUtils.printLog(LogUtils.FragmentServerListFiles, "setListener");

		onPagingListListener = new ILFileService.OnDavPagingListCompleteListener() {
			@Override
			public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> fileList,
					ILIError error) {
				// A page from a listing that a later reload replaced is dropped.
				if (this != onPagingListListener)
					return;
				shouldLoadData = false;
				if (error == null) {
					// The answered page index and the server's total drive both the next request
					// and the shouldLoadData checks.
					mStartPage = pagingInfo.request.page;
					mTotalNumItems = pagingInfo.response.totalFiles;
					LogUtils.printLog("onComplete", "fileServer " + mTotalNumItems);
					for (int i = 0; i < fileList.size(); i++) {
						LogUtils.printLog("onComplete", "fileServer " + fileList.get(i).getName());
						mFileList.add(fileList.get(i));
						mSaveAryList.add(fileList.get(i));
						LogUtils.printLog("testPage", " " + mSaveAryList.get(0).getName() + " "
								+ pagingInfo.request.orderBy);
						LogUtils.printLog("testPage", "has folder " + fileList.get(i).getPath());
					}

					Message msg = new Message();
					msg.what = 0;
					// Adapter work is left to fileHandler and is not done in this callback.
					fileHandler.sendMessage(msg);

					ToastMessage.showToastMessage(mContext, "total api File " + mTotalNumItems
							+ " ui file " + mFileList.size());
					// Each answered page asks for the next while fewer items than the total are
					// held. For example, with a total of 25: page 1 gives 10, page 2 gives 20,
					// page 3 gives 25, and then it stops.
					pagingComplete = true;
					if (mFileList.size() < mTotalNumItems)
						pullMoreData(mStartPage + 1);
				} else {
					// After an error pagingComplete is set again, so a later scroll can send the
					// request again.
					pagingComplete = true;
					DialogFactory.showWarningDialog(mContext, error.toString() + " "
							+ error.getCode());
				}
				shouldLoadData = true;
				MainActivity.removeDialog();
			}
		};

		// No stale check is made here. Each page is added to both lists, but the adapter receives
		// only mSearchFileList; an error that is not an ILError shows no dialog.
		searchByPagingListener = new ILFileService.OnDavPagingListCompleteListener() {

			@Override
			public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> fileList,
					ILIError error) {

				if (error == null) {
					for (ILEntry file : fileList) {
						mSearchFileList.add(file);
						mFileList.add(file);
					}
					LogUtils.printLog("search ", "complete searchFile" + " "
							+ mSearchFileList.size());
					mSearchCurrentPage = pagingInfo.request.page;
					mSearchTotalFiles = pagingInfo.response.totalFiles;
					LogUtils.printLog("search ", "fileServer " + mSearchTotalFiles);
					ToastMessage.showToastMessage(mContext, "search total fileServer " + mSearchTotalFiles);
				} else {
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext, error.toString());
					}
				}
				// Allows pullMoreSearchData to ask for the next page, whether or not this one
				// failed.
				searchPaging = true;
				Message msg = new Message();
				msg.what = 1;
				fileHandler.sendMessage(msg);
			}
		};

		onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtils.printLog(LogUtils.FragmentServerListFiles, "shouldLoadData - "
						+ shouldLoadData);
				// A request is sent only when a touch scroll starts and onScroll found more items
				// to fetch; the footer then follows shouldLoadData.
				if (shouldLoadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (mCurrentMode == CurretnMode.SEARCH) {
						pullMoreSearchData(mSearchCurrentPage + 1);
					} else {// enter normal mode
						LogUtils.printLog("filePaging", "SCROLL_STATE_IDLE "
								+ mListView.getCount());
						pullMoreData(mStartPage + 1);
					}
				}

				if (shouldLoadData)
					mFooterView.setVisibility(View.VISIBLE);
				else
					mFooterView.setVisibility(View.GONE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				shouldLoadData = false;
				if (mCurrentMode == CurretnMode.SEARCH) {
					// For example, at search page 2 with a total of 25, 20 < 25 so more is
					// fetched; at page 3, 30 >= 25 stops it.
					if (mSearchCurrentPage * NUMBER_ITEMS_SEARCH < mSearchTotalFiles) {
						shouldLoadData = true;
					} else {
						shouldLoadData = false;
					}
				} else {
					if (mFileList.size() < mTotalNumItems)
						shouldLoadData = true;
					else
						shouldLoadData = false;
				}

			}
		};
	}

	protected static enum CurretnMode {
		SEARCH, NORMAL
	}

	/**
	 * Search pages carry no sort order.
	 */
	public static ILPagingInfo getPagingInfo(int pageIndex) {
		ILPagingInfo paging = new ILPagingInfo();
		paging.request.page = pageIndex;
		paging.request.perPage = NUMBER_ITEMS_SEARCH;
		return paging;
	}

	public void setRefreshAdapter() {
		// Works only once onActivityCreated has built the adapter.
		this.mFileListAdapter.setAdapter();
	}

	/**
	 * The same gating as pullMoreData, using searchPaging in place of pagingComplete.
	 */
	protected void pullMoreSearchData(int searchNextPageIndex) {
		if (mSearchCurrentPage != searchNextPageIndex && searchPaging) {

			ILPagingInfo pagingInfo = getPagingInfo(searchNextPageIndex);
			mFileRoot.searchWithPaging(pagingInfo, netFolder, searchTypeText,
					searchByPagingListener);

			if (mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(mFooterView);
			searchPaging = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// When there is no visible child, the top offset saved is 0.
		mViewPosition = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		mViewTop = (v == null) ? 0 : v.getTop();
	}

}
