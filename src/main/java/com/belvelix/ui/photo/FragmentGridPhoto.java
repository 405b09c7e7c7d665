/*
 * Shows photos from a local or network file service in a multi-select grid that loads page by page
 * and can be searched, sorted, uploaded or deleted. Loading runs through the shared PhotoLoader,
 * whose listener appends each page to entryAryList (what the grid shows) and mSaveAryList (the
 * full unfiltered copy). Searching replaces entryAryList with paged search results, and clearing
 * the query or resuming restores it from mSaveAryList. The multi-choice action mode tracks checked
 * positions in mSelectAryList, and its menu items turn those positions into entries for upload or
 * delete.
 */
package com.belvelix.ui.photo;

import android.app.Fragment;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.ILRefreshViewSingleFile;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.OperateFileFactory;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.ILDADbSearchWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class FragmentGridPhoto extends Fragment {

	private PhotoGridAdapter mPhotoGridAdapter;

	private GridView mGridView;

	/**
	 * Set before each paged request from the scroll listener and cleared when a search page
	 * completes; here it is only logged.
	 */
	private boolean shouldLoadData;

	private ActionMode multiChoiseAction;

	/**
	 * The list the grid currently shows: all loaded photos in normal mode, or the accumulated
	 * search hits in search mode; it is also handed to MainActivity for slide shows.
	 */
	private ArrayList<ILEntry> entryAryList;
	private AdapterView.OnItemClickListener onItemClickListener;

	protected CurretnMode mCurrentMode = CurretnMode.NORMAL;

	protected int mSearchCurrentPage;
	protected int mSearchTotalFiles;

	/**
	 * Grid positions of the checked items, kept in step with the grid by
	 * onItemCheckedStateChanged; sendData maps them back to entries in entryAryList.
	 */
	public ArrayList<Integer> mSelectAryList;
	private AbsListView.OnScrollListener onScrollListener;

	private Context mContext;
	private Handler mHandler;

	// select all params
	protected boolean mSelectAll;

	// paging params
	protected int mStartIndexItem;
	protected int mTotalNumItems;
	/**
	 * Page size for PhotoLoader requests; the constructor raises it to 3000 for a local service.
	 */
	private int NUM_ITEMS_PAGE = 10;
	/**
	 * Matches the perPage of 10 set by getPagingInfo, so the scroll listener can compare
	 * currentPage * 10 with the total hit count.
	 */
	protected static final int NUMBER_ITEMS_SEARCH = 10;
	/**
	 * True when no PhotoLoader page is in flight; pullMoreData clears it and the loader's
	 * onComplete sets it again, so only one page is requested at a time.
	 */
	protected boolean pagingComplete;
	protected boolean bBeginDragging;
	protected ArrayList<ILEntry> mSearchAryList;
	private TextView mTextNoData;
	private ILFileService mFileRoot;
	private PhotoLoader mPhotoLoader;
	private PhotoLoader.OnPhotoLoaderListener onPhotoLoaderListener;
	protected boolean uploadMode;
	private boolean mSearchFocus;
	public MenuItem upload;
	public MenuItem play;
	public SearchView searchView;
	public MenuItem gridMode;
	public MenuItem searchVisible;
	public MenuItem more;
	private String searchTypeText;

	/**
	 * Entries resolved from mSelectAryList by sendData; this is the list that the delete
	 * confirmation passes to the file operator.
	 */
	private ArrayList<ILEntry> mSelectILEntryAry;

	private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener;

	/**
	 * True when no search page is in flight; pullMoreSearchData clears it and the search
	 * completion listener sets it again, on success or error.
	 */
	protected boolean searchPaging;

	private int mViewPosition;

	private int mViewTop;

	/**
	 * Runs when the user confirms the delete prompt shown by the trash item; the operator reports
	 * back through refreshViewListener.
	 */
	private View.OnClickListener onConfirmDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OperateFileFactory operatorFactory = new OperateFileFactory(
					mContext, mFileRoot, refreshViewListener);
			OperateFileFactory.FileOperator operator = operatorFactory.getFileOperator();
			operator.Delete(mSelectILEntryAry);
		}
	};
	private ILRefreshViewSingleFile refreshViewListener = new ILRefreshViewSingleFile() {

		// After a delete the whole photo list is fetched again from index 0, the confirm dialog is
		// closed and the action mode ends.
		@Override
		public void refreshAdapter(List<ILEntry> cautionFiles) {
			reloadData();
			MainActivity.setConfirmDialogDismiss();
			clearMutipleSelectStatus();
		}

		@Override
		public void setProgress(int progress) {

		}

		@Override
		public void setScreenOff() {

		}

		@Override
		public void showMessage(List<ILEntry> cautionFiles, String message) {
		}

		@Override
		public void showWarningMessage(String message) {
			DialogFactory.showWarningDialog(mContext, message);
			MainActivity.setConfirmDialogDismiss();
		}

		@Override
		public void setFuture(Future<?> future) {

		}
	};

	/**
	 * If setFileRoot returns false, the first page is requested from index 0 under a loading
	 * dialog and arrives through onPhotoLoaderListener. Otherwise the loader's already-loaded list
	 * is copied into both the shown and saved lists and paging is marked complete, because no
	 * request is in flight.
	 */
	private void setLoadData() {

		if (!mPhotoLoader.setFileRoot(mFileRoot, mContext)) {
			mPhotoLoader.startLoad(0, NUM_ITEMS_PAGE, onPhotoLoaderListener,
					mContext);
			MainActivity.setLoadingDialog(mContext.getResources().getString(
					R.string.ILMessageTipLoading), false);
		} else {
			entryAryList.clear();
			mSaveAryList.clear();
			entryAryList.addAll(PhotoLoader.getLoadedDataList());
			mSaveAryList.addAll(PhotoLoader.getLoadedDataList());
			LogUtils.printLog("savearylist", "save - " + mSaveAryList.size());
			mPhotoGridAdapter.addData(PhotoLoader.getLoadedDataList());
			mPhotoGridAdapter.notifyDataSetChanged();
			pagingComplete = true;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mGridView is assigned in onCreateView, which runs before onActivityCreated, so the saved
		// position can be applied here.
		if (savedInstanceState != null) {
			mViewPosition = savedInstanceState.getInt("mViewPosition", 0);
			mGridView.setSelection(mViewPosition);
		}
	}

	public FragmentGridPhoto(Context context, Handler handler,
			ILFileService fileRoot) {
		// initSelf must run first: it creates the lists and listeners that setLoadData fills and
		// passes on.
		initSelf(context, handler);
		mFileRoot = fileRoot;
		LogUtils.printApplauseLog("Photos Change To GridView",
				"Photos Change To GridView");
		LogUtils.printLog("savearylist", "FragmentGridPhoto - ");
		// setLoadData runs before the page size is raised below, so any load it starts asks for
		// NUM_ITEMS_PAGE of 10.
		setLoadData();
		if (mFileRoot instanceof ILLocalFileService) {
			NUM_ITEMS_PAGE = 3000;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid_photo, container,
				false);
		mGridView = (GridView) view.findViewById(R.id.photogridview);
		mGridView.setAdapter(mPhotoGridAdapter);
		mGridView.setOnItemClickListener(onItemClickListener);
		mGridView.setOnScrollListener(onScrollListener);
		// Modal multiple choice lets a long press open the action mode served by
		// MultiChoiceModeListener, which builds the upload, select-all and delete items.
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		mutipleMode = new MultiChoiceModeListener();
		mGridView.setMultiChoiceModeListener(mutipleMode);
		mTextNoData = (TextView) view.findViewById(R.id.nodata);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mViewPosition = mGridView.getFirstVisiblePosition();
		outState.putInt("mViewPosition", mViewPosition);
	}

	@Override
	public void onStop() {
		super.onStop();
		mViewPosition = mGridView.getFirstVisiblePosition();
		// getChildAt(0) is null when the grid has no visible children, so the top offset falls
		// back to 0.
		View v = mGridView.getChildAt(0);
		mViewTop = (v == null) ? 0 : v.getTop();
	}

	@Override
	public void onResume() {
		super.onResume();
		CurrentMode.currentMode = 3;
		mCurrentMode = CurretnMode.NORMAL;
		((MainActivity) getActivity()).refreshActionItems();
		((MainActivity) getActivity()).setActionBarTitle(getResources()
				.getString(R.string.ILMessageCodeUILayoutPhotos));
		// Any search result shown before the pause is dropped: the grid is refilled from the saved
		// full list, and the stored scroll position is applied to it.
		recoveryNormalData();
		mGridView.setSelection(mViewPosition);
		mCurrentMode = CurretnMode.NORMAL;
		((MainActivity) getActivity()).setslideShow();
	}

	private void recoveryNormalData() {
		// Restores the unfiltered list from mSaveAryList, pushes it to the loader and adapter, and
		// switches to the no-data text if the loader's list is empty.
		entryAryList.clear();
		entryAryList.addAll(mSaveAryList);
		mPhotoLoader.setLoadedData(entryAryList);
		mPhotoGridAdapter.addData(PhotoLoader.getLoadedDataList());

		mPhotoGridAdapter.notifyDataSetChanged();
		setEmptyView(PhotoLoader.getLoadedDataList().size());
		LogUtils.printLog("slidePhoto", "recovery " + entryAryList.size());
	}

	/**
	 * Empties every local copy and the adapter, then asks for the first page again; the results
	 * come back through onPhotoLoaderListener.onComplete, which refills the lists.
	 */
	private void reloadData() {
		entryAryList.clear();
		mSaveAryList.clear();
		mPhotoGridAdapter.clearData();

		mPhotoLoader.startLoad(0, NUM_ITEMS_PAGE, onPhotoLoaderListener,
				mContext);

	}

	public void setRefreshAdapter() {
		mPhotoGridAdapter.setRefreshAdapter(-1, false);
	}

	/**
	 * Dereferences play and searchView, which are assigned only in onCreateActionMode, so it needs
	 * the action mode to have been created once.
	 */
	public void setSearchView() {
		play.setVisible(true);
		play.setIcon(R.drawable.upload);
		searchView.setVisibility(View.GONE);
	}

	private void initSelf(Context context, Handler handler) {
		CurrentMode.currentMode = 3;
		mPhotoLoader = PhotoLoader.getInstance();
		mContext = context;
		mHandler = handler;
		setListener();
		if (mPhotoGridAdapter == null) {
			mPhotoGridAdapter = new PhotoGridAdapter(context);
		}
		if (entryAryList == null) {
			entryAryList = new ArrayList<ILEntry>();
		}
		if (mSelectAryList == null) {
			mSelectAryList = new ArrayList<Integer>();
		}
		if (mSearchAryList == null) {
			mSearchAryList = new ArrayList<ILEntry>();
		}

		if (mSaveAryList == null) {
			mSaveAryList = new ArrayList<ILEntry>();
		}
		if (mSelectILEntryAry == null) {
			mSelectILEntryAry = new ArrayList<ILEntry>();
		}
	}

	/**
	 * Called from onCreateActionMode after the three items are looked up from the inflated menu.
	 * The item named play carries the check-all icon and gridMode the trash icon.
	 */
	private void setMenuButtonListener() {
		upload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uploadMode = true;
				sendData(item);
				return false;
			}
		});
		play.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uploadMode = false;
				// Toggles select all, but when every shown entry is already among the resolved
				// selection it always deselects. Checking each position triggers
				// onItemCheckedStateChanged, which refills the cleared mSelectAryList.
				mSelectAll = !mSelectAll;
				if (mSelectILEntryAry.size() == entryAryList.size()) {
					mSelectAll = false;
				}
				mSelectAryList.clear();
				for (int i = 0; i < entryAryList.size(); i++) {
					mGridView.setItemChecked(i, mSelectAll);
				}
				return false;
			}
		});

		gridMode.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uploadMode = false;
				sendData(item);
				MainActivity.setConfirmDialog(mContext.getResources()
						.getString(R.string.ILMessageTipDeletePhotos),
						onConfirmDeleteListener);
				return false;
			}
		});
	}

	/**
	 * Resolves checked positions to entries, for example positions [4, 1] give entryAryList.get(4)
	 * then get(1), and posts them to the handler as message what 4. Upload mode also opens the
	 * activity's popup anchored on the item's action view.
	 */
	private void sendData(MenuItem item) {
		LogUtils.printLog(LogUtils.FragmentGridPhoto, "MenuItem "
				+ item.toString());
		mSelectILEntryAry.clear();
		for (int i = 0; i < mSelectAryList.size(); i++) {
			int position = mSelectAryList.get(i).intValue();
			mSelectILEntryAry.add(entryAryList.get(position));
		}
		Message msg = new Message();
		msg.what = 4;
		msg.obj = mSelectILEntryAry;
		mHandler.sendMessage(msg);

		if (uploadMode && getActivity() != null)
			((MainActivity) getActivity()).onCreatePopupWindows(item
					.getActionView());
	}

	/**
	 * Appends the new page to both the shown and the saved list, then hands the whole shown list
	 * to the loader, adapter and activity so that all three stay in step.
	 */
	private void processFileList(ILItemNumInfo itemNumInfo,
			List<ILEntry> fileList) {

		for (ILEntry ilEntry : fileList) {
			entryAryList.add(ilEntry);
			mSaveAryList.add(ilEntry);
		}
		mPhotoLoader.setLoadedData(entryAryList);
		mPhotoGridAdapter.addData(entryAryList);
		mPhotoGridAdapter.notifyDataSetChanged();

		((MainActivity) mContext).setPhotoShowAryList(entryAryList);
	}

	private MultiChoiceModeListener mutipleMode;

	private void setListener() {

		// Opens the slide view at the tapped position, with the full shown list and the loader's
		// total count.
		onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CurrentMode.currentMode = 44;
				((MainActivity) getActivity()).setSlidePhoto(mFileRoot,
						entryAryList, position,
						mPhotoLoader.getTotalPhotoCount(),
						mCurrentMode.toString());
			}
		};

		onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A drag that ends idle at the bottom of a non-empty grid requests the next page.
				// In search mode, page 2 with 35 hits gives 2 * 10 = 20 < 35, so page 3 is
				// fetched. In normal mode another loader page is requested while the grid count
				// does not exceed the loader's total.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					bBeginDragging = true;
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (bBeginDragging) {
						bBeginDragging = false;
						GridView gridView = (GridView) view;
						// load the next page once a drag ends at the bottom
						if (gridView.getAdapter().getCount() > 0
								&& isGridViewScrollToBottom(gridView)) {
							if (mCurrentMode == CurretnMode.SEARCH) {
								if ((mSearchCurrentPage * NUMBER_ITEMS_SEARCH < mSearchTotalFiles)) {
									shouldLoadData = true;
									pullMoreSearchData(mSearchCurrentPage + 1);
								} else {
									shouldLoadData = false;
								}
							} else {
								LogUtils.printLog("onScroll", "mGridView.getCount() "
										+ mGridView.getCount() + " "
										+ mPhotoLoader.getTotalPhotoCount());
								if (mGridView.getCount() <= mPhotoLoader
										.getTotalPhotoCount()) {
									shouldLoadData = true;
									pullMoreData(mStartIndexItem
											+ NUM_ITEMS_PAGE);
								} else {
									shouldLoadData = false;
								}
							}

						}
					}
				}
				LogUtils.printLog(LogUtils.FragmentListPhoto, "onscroll "
						+ shouldLoadData);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};

		onPhotoLoaderListener = new PhotoLoader.OnPhotoLoaderListener() {

			@Override
			public void onComplete(ILItemNumInfo itemNumInfo,
					ArrayList<ILEntry> fileAryList, boolean bSuccess) {
				// On failure only the empty view is refreshed, using the total from the last
				// successful page, and paging is reopened.
				if (bSuccess) {
					ToastMessage.showToastMessage(mContext, "onComplete"
							+ itemNumInfo.response.totalNumberOfItems);
					LogUtils.printLog(LogUtils.FragmentGridPhoto, "onComplete"
							+ itemNumInfo.response.totalNumberOfItems);
					// The request's start index is kept so that pullMoreData can tell a new
					// request from the current one.
					mStartIndexItem = itemNumInfo.request.startIndex;
					mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
					processFileList(itemNumInfo, fileAryList);
				}
				setEmptyView(mTotalNumItems);
				pagingComplete = true;
				MainActivity.removeDialog();
			}

			// Keeps chaining loads while at most 10 photos are shown and more exist on the source;
			// with a total of 8 it stops once all 8 are in.
			@Override
			public void finishLoad() {
				// keep loading while only a few photos are shown
				if ((entryAryList.size() <= NUMBER_ITEMS_SEARCH)
						&& (entryAryList.size() < mTotalNumItems)) {

					pullMoreData(mStartIndexItem + NUM_ITEMS_PAGE);

				}
			}
		};

		searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener() {

			@Override
			public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> files,
					ILIError error) {
				// Each successful page is appended and the next page is requested at once while
				// fewer hits are shown than the total, so all search pages arrive in a chain
				// without scrolling.
				if (error == null) {
					mSearchTotalFiles = pagingInfo.response.totalFiles;
					mSearchCurrentPage = pagingInfo.response.currentPage;
					LogUtils.printLog("search ", "photo " + mSearchTotalFiles);

					ToastMessage
							.showToastMessage(mContext, "search total photo "
									+ mSearchTotalFiles);
					for (ILEntry entry : files) {
						mSearchAryList.add(entry);
						entryAryList.add(entry);
					}
					((MainActivity) mContext)
							.setPhotoShowAryList(entryAryList);
					mPhotoLoader.setLoadedData(entryAryList);
					mPhotoGridAdapter.searchFileList(mSearchAryList,
							searchTypeText);

					Log.e(LogUtils.FragmentGridPhoto, "searchFileList= "
							+ mSearchAryList.size());

					searchPaging = true;
					if (entryAryList.size() < mSearchTotalFiles) {
						pullMoreSearchData(mSearchCurrentPage + 1);
					}
				} else {
					// An ILError shows its own text in a warning dialog; any other error shows the
					// generic loading-failure message.
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext,
								error.toString());
					} else {
						DialogFactory.showErrorMessage(mContext.getResources()
								.getString(R.string.ILMessageTipLoadingFail),
								mContext);
					}
					Log.e(LogUtils.FragmentGridPhoto, "error=" + error.toString());
					searchPaging = true;
				}
				setEmptyView(mSearchTotalFiles);
				MainActivity.removeDialog();
				shouldLoadData = false;
			}
		};

	}

	private void pullMoreSearchData(int currentPage) {
		// Skips the request if that page is already the current one or another search page is in
		// flight. The network branch searches from the root folder "/" with the service's
		// credentials.
		if (mSearchCurrentPage != currentPage && searchPaging) {
			ILPagingInfo pageInfo = getPagingInfo(currentPage);

			if (mFileRoot instanceof ILLocalFileService) {
				((ILLocalFileService) mFileRoot)
						.searchDataByTypeWithPaging(
								ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_PHOTO,
								pageInfo, searchTypeText,
								searchPagingListCompleteListener);
			} else {
				ILNetFolder netFolder = new ILNetFolder(mFileRoot
						.getCredentail(), "/");

				((ILNetFileService) mFileRoot).searchPhotoWithPaging(pageInfo,
						netFolder, searchTypeText,
						searchPagingListCompleteListener);
			}

			searchPaging = false;
		}

	}

	/**
	 * Pages start at 1 (searchPhotos asks for page 1) with a fixed size of 10 per page.
	 */
	public static ILPagingInfo getPagingInfo(int currentPage) {
		ILPagingInfo pageInfo = new ILPagingInfo();
		pageInfo.request.page = currentPage;
		pageInfo.request.perPage = 10;
		return pageInfo;
	}

	/**
	 * True only when the last adapter item is visible and its view's bottom is within the grid's
	 * height. For example, with 25 items the last visible position must be 24.
	 */
	public static boolean isGridViewScrollToBottom(GridView gridView) {
		return gridView.getLastVisiblePosition() == (gridView.getAdapter()
				.getCount() - 1)
				&& gridView.getChildAt(gridView.getChildCount() - 1)
						.getBottom() <= gridView.getHeight();
	}

	/**
	 * An empty query skips the service: it restores the saved full list into the adapter. Any
	 * other text shows a searching dialog and fetches page 1; searchFocus picks the mode used by
	 * scrolling and by sortPhotos.
	 */
	public void searchFile(String typeText, boolean searchFocus) {
		LogUtils.printLog(LogUtils.FragmentListPhoto, "searchFile - "
				+ searchFocus);
		mSearchAryList.clear();
		entryAryList.clear();
		mSearchFocus = searchFocus;
		if (searchFocus) {
			mCurrentMode = CurretnMode.SEARCH;
		} else {
			mCurrentMode = CurretnMode.NORMAL;
		}
		searchTypeText = typeText;
		// typeText must not be null, because equals is called on it.
		if (typeText.equals("")) {
			entryAryList.addAll(mSaveAryList);
			if (mPhotoGridAdapter != null) {
				mPhotoGridAdapter.searchFileList(entryAryList, typeText);
			}
			setEmptyView(entryAryList.size());
			((MainActivity) mContext).setPhotoShowAryList(entryAryList);
		} else {
			MainActivity.setLoadingDialog(mContext.getResources().getString(
					R.string.ILMessageTipSearching), true);
			LogUtils.printApplauseLog("Photos Search", "Photos Search "
					+ typeText);
			searchPhotos(typeText);
		}
	}

	private void searchPhotos(String typeText) {
		ILPagingInfo pageInfo = getPagingInfo(1);
		if (mFileRoot instanceof ILLocalFileService) {
			((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(
					ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_PHOTO,
					pageInfo, typeText, searchPagingListCompleteListener);
		} else {
			ILNetFolder netFolder = new ILNetFolder(
					mFileRoot.getCredentail(), "/");

			((ILNetFileService) mFileRoot).searchPhotoWithPaging(pageInfo,
					netFolder, typeText, searchPagingListCompleteListener);
		}
	}

	protected ArrayList<ILEntry> mSaveAryList;

	/**
	 * Finishing the action mode triggers onDestroyActionMode, which clears the checked positions;
	 * this method also clears the resolved entries.
	 */
	public void clearMutipleSelectStatus() {
		if (multiChoiseAction != null) {
			multiChoiseAction.finish();
		}
		if (mSelectILEntryAry != null) {
			mSelectILEntryAry.clear();
		}
		CurrentMode.currentMode = 3;
		if (getActivity() != null)
			((MainActivity) getActivity()).refreshActionItems();
	}

	public class MultiChoiceModeListener implements
			AbsListView.MultiChoiceModeListener {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(mContext.getResources().getString(
					R.string.ILMessageCodeUILayoutSelectModeTip));
			mode.setSubtitle(mContext.getResources().getString(
					R.string.ILMessageCodeUILayoutSelectModeSingle));
			multiChoiseAction = mode;
			mode.getMenuInflater().inflate(R.menu.main, menu);
			upload = menu.findItem(R.id.action_upload);
			play = menu.findItem(R.id.action_play);
			gridMode = menu.findItem(R.id.action_grid);
			searchVisible = menu.findItem(R.id.action_search);
			more = menu.findItem(R.id.action_more);
			searchView = (SearchView) menu.findItem(R.id.action_search)
					.getActionView();
			searchView.setVisibility(View.GONE);
			upload.setVisible(true);
			play.setIcon(R.drawable.check_all);
			searchVisible.setVisible(false);
			more.setVisible(false);
			upload.setIcon(R.drawable.upload);
			gridMode.setIcon(R.drawable.trash);
			setMenuButtonListener();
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
			mPhotoGridAdapter.setRefreshAdapter(-1, false);
			mSelectAryList.clear();
			CurrentMode.currentMode = 3;
			if (getActivity() != null)
				((MainActivity) getActivity()).refreshActionItems();
			MainActivity.setSrcOperateFiles(null);
			mSelectAll = false;

		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// The grid's own checked count drives the subtitle: exactly 1 shows the single-item
			// text, and any other count, 0 included, shows "N" plus the multiple-item text.
			final int selectCount = mGridView.getCheckedItemCount();
			mPhotoGridAdapter.setRefreshAdapter(position, checked);
			if (checked) {

				mSelectAryList.add(position);
			} else {
				// Comparing Integer with int unboxes, so the match is by value.
				for (int i = 0; i < mSelectAryList.size(); i++) {
					if (mSelectAryList.get(i) == position) {
						mSelectAryList.remove(i);
					}
				}
			}

			switch (selectCount) {
			case 1:
				mode.setSubtitle(mContext.getResources().getString(
						R.string.ILMessageCodeUILayoutSelectModeSingle));
				break;

			default:
				mode.setSubtitle(selectCount
						+ " "
						+ mContext
								.getResources()
								.getString(
										R.string.ILMessageCodeUILayoutSelectModeMutiple));
				break;
			}

			LogUtils.printApplauseLog("Photos Select", "Photos Select "
					+ mSelectAryList.size());
		}

	}

	/**
	 * A total of 0 hides the grid and shows the no-data text; any other value shows the grid.
	 */
	private void setEmptyView(int totalSize) {
		if (totalSize == 0) {
			mTextNoData.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);

		} else {
			mTextNoData.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
	}

	public void refreshAdapter(List<ILEntry> cautionFiles) {
		LogUtils.printLog("gridphoto", "refreshadapter");
		reloadData();
	}

	/**
	 * The new sort order goes to the loader. A focused search is then rerun from page 1; otherwise
	 * the full list is loaded again from index 0.
	 */
	public void sortPhotos(int position) {
		LogUtils.printLog("sort", "sortGrid");
		mPhotoLoader.setSort(ILUtil.sortUtil(position));
		if (mSearchFocus) {
			mSearchAryList.clear();
			entryAryList.clear();
			searchPhotos(searchTypeText);
		} else {
			reloadData();
		}
		mPhotoGridAdapter.notifyDataSetChanged();
	}

	/**
	 * The next request starts at the loader's own current index, not at the argument. The argument
	 * only has to differ from mStartIndexItem, and pagingComplete must be true, so only one page
	 * is requested at a time.
	 */
	private void pullMoreData(int startIndexItem) {
		if (mStartIndexItem != startIndexItem && pagingComplete) {
			mPhotoLoader.startLoad(mPhotoLoader.getCurrentIndex(),
					NUM_ITEMS_PAGE, onPhotoLoaderListener, mContext);
			pagingComplete = false;
		}

	}
}
