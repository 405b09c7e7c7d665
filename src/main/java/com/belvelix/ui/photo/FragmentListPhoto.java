/*
 * Shows photo entries from a local or network file service as a paged list, with search, sorting
 * and multi-selection. The three-argument constructor builds the lists, adapter and listeners
 * through initSelf, then asks the shared PhotoLoader for the first page. Each loader result goes
 * through processFileList, which appends to both entryAryList (what is shown) and mSaveAryList
 * (the full non-search set). Dragging to the bottom requests the next page, and the pagingComplete
 * and searchPaging flags keep to one request at a time. A search fills entryAryList with matches,
 * and clearing the search or resuming rebuilds it from mSaveAryList.
 */
package com.belvelix.ui.photo;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.ILRefreshView;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.MutipleMode;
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

public class FragmentListPhoto extends Fragment {
	private LinearLayout mTitleBar;
	private ListView mListView;
	protected MutipleMode operate;
	private TextView mTextNoData;
	// current state
	private CurretnMode mCurrentMode = CurretnMode.NORMAL;

	private PhotoListAdapter mPhotoAdapter;

	/**
	 * Set by searchFile; sortPhotos reads it to decide between re-running the search and reloading
	 * normal data.
	 */
	private boolean mSearchFocus;

	/**
	 * Entries checked in multi-choice mode; the adapter callback adds and removes them, and it is
	 * emptied when the last one is unchecked or the mode is reset.
	 */
	protected ArrayList<ILEntry> selectAryList;

	/**
	 * Read at the end of every scroll-state change to show or hide the footer; a finished search
	 * clears it.
	 */
	private boolean shouldLoadData = true;
	// request paging items
	protected int mTotalNumItems;
	/**
	 * Start index of the last completed loader page; the next page is requested at this value plus
	 * NUM_ITEMS_PAGE.
	 */
	protected int mStartIndexItem;
	/**
	 * Page size for loader requests; the constructor raises it to 3000 for a local service, after
	 * the first request has already gone out with 10.
	 */
	private int NUM_ITEMS_PAGE = 10;
	private AbsListView.OnScrollListener onScrollListener;
	/**
	 * Set when a touch scroll begins, so paging is considered only when a scroll the user started
	 * comes to rest.
	 */
	private boolean bBeginDragging;
	private PhotoLoader mPhotoLoader;
	private int mOrientation;
	private Context mContext;
	private View mFooterView;
	/**
	 * First visible row and its top offset in pixels, saved in onStop and onConfigurationChanged
	 * and restored with setSelectionFromTop.
	 */
	private int mViewPosition;
	private int mViewTop;
	protected boolean mutipleChoice;
	protected boolean onItemClick;
	protected MenuItem more;
	protected boolean uploadMode;
	private PhotoLoader.OnPhotoLoaderListener onPhotoLoaderListener;

	/**
	 * Every non-search entry loaded so far, across pages; used to rebuild the shown list after a
	 * search or on resume.
	 */
	private ArrayList<ILEntry> mSaveAryList;
	/**
	 * Matches of the current search, accumulated across search pages.
	 */
	private ArrayList<ILEntry> mSearchAryList;
	protected MenuItem play;
	protected MenuItem trash;
	protected MenuItem upload;
	protected MenuItem search;
	private ILFileService mFileRoot;
	protected ActionMode multiChoiceAction;
	/**
	 * The list currently shown, holding either normal or search data; it is also the list handed
	 * to the loader, adapter and MainActivity.
	 */
	private ArrayList<ILEntry> entryAryList;
	private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener;
	/**
	 * Total match count and current page from the last search response; the scroll listener
	 * compares page times 10 with the total.
	 */
	private int mSearchTotalFiles;
	private int mSearchCurrentPage;
	/**
	 * True once a search response has arrived; pullMoreSearchData issues a request only while it
	 * is true and then clears it.
	 */
	protected boolean searchPaging;
	private String searchTypeText;
	/**
	 * Set in onPause so that the next onResume, with a selection still active, returns before
	 * rebuilding the list.
	 */
	private boolean _onPause;
	private int mSortPosition;
	/**
	 * False while a loader page is in flight; starts false and becomes true at the first
	 * onComplete, so pullMoreData waits for it.
	 */
	private boolean pagingComplete;

	/**
	 * initSelf must run first because it creates the lists cleared below; the loading dialog shown
	 * here is removed in the loader's onComplete.
	 */
	public FragmentListPhoto(Context context, Handler handler,
			ILFileService fileRoot) {
		super();
		initSelf(context, handler, fileRoot);
		mFileRoot = fileRoot;
		LogUtils.printLog("FragmentListPhoto", "FragmentListPhoto");
		entryAryList.clear();
		mSaveAryList.clear();
		LogUtils.printLog("listPhoto", "onActivityCreated");
		String mStatus = context.getResources().getString(
				R.string.ILMessageTipLoading);
		MainActivity.setLoadingDialog(
				mStatus,
				true);
		mPhotoLoader.startLoad(0, NUM_ITEMS_PAGE, onPhotoLoaderListener,
				mContext);
		if (mFileRoot instanceof ILLocalFileService) {
			NUM_ITEMS_PAGE = 3000;
		}
	}

	/**
	 * Sets only the global mode flag; lists, adapter and loader are created by the three-argument
	 * constructor.
	 */
	public FragmentListPhoto() {
		super();
		CurrentMode.currentMode = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo, container, false);
		mFooterView = inflater.inflate(R.layout.footview, null);
		mTitleBar = (LinearLayout) view.findViewById(R.id.titlebar);
		mTextNoData = (TextView) view.findViewById(R.id.nodata);

		// The title bar is hidden in portrait and shown in landscape; onConfigurationChanged
		// applies the same rule.
		mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.GONE);
		} else {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.VISIBLE);
		}
		mListView = (ListView) view.findViewById(R.id.photolistview);
		mListView.setOnScrollListener(onScrollListener);
		mListView
				.setAdapter(mPhotoAdapter);
		// The adapter reports a checkbox toggle through setSelectMode and a tap that opens the
		// slideshow through finishSelectMode.
		mPhotoAdapter.init(new PhotoListAdapter.ListAdapterCallbacks() {

			@Override
			public void setSelectMode(boolean mSelectAll, ILEntry entry) {
				if (mSelectAll) {
					selectAryList.add(entry);
				} else {
					selectAryList.remove(entry);
				}
				LogUtils.printApplauseLog("Photos Select", "Photos Select "
						+ selectAryList.size());
				// Created on the first selection and given refreshViewCallBack, so its actions can
				// reset this fragment.
				if (operate == null) {
					operate = new MutipleMode(mContext, mFileRoot,
							refreshViewCallBack);
				}
				if (mListView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
					operate.startMutipleChoiceMode(mListView);
				}
				// Unchecking the last entry leaves multi-choice mode instead of showing an empty
				// count.
				if (selectAryList.size() == 0) {
					operate.finishMutipleChoiceMode();
					operate.setClearStatus(true);
					selectAryList.clear();
				} else {
					operate.setMutipleChoiceTitle(selectAryList);
				}
			}

			@Override
			public void finishSelectMode(int position) {
				onItemClick = true;

				// A position beyond the loaded entries opens nothing; the slideshow gets the
				// loaded list plus the loader's total so it knows more photos exist.
				if (entryAryList.size() > position) {
					CurrentMode.currentMode = 5;
					((MainActivity) getActivity()).setSlidePhoto(mFileRoot,
							entryAryList, position,
							mPhotoLoader.getTotalPhotoCount(),
							mCurrentMode.toString());
					LogUtils.printLog(LogUtils.FragmentListPhoto,
							"slidePhotoSize " + entryAryList.size());
					if (position < entryAryList.size()) {
						if (entryAryList.get(position) instanceof ILLocalFile) {
							((ILEntry) entryAryList.get(position))
									.getAbsolutePath_DA();
						} else {
							((ILNetFile) entryAryList
									.get(position))
									.getPathWithAuth();
						}
					}
				}
				// Choice mode ends without clearing status, so the selection state is kept while
				// the slideshow is open.
				if (operate != null) {
					operate.setClearStatus(false);
					operate.finishMutipleChoiceMode();
				}
			}

		});
		// The footer stays hidden until a scroll to the bottom asks for another page.
		mFooterView.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Callbacks from MutipleMode; refreshAdapter unchecks everything, leaves choice mode and sets
	 * the global mode back to 1.
	 */
	private ILRefreshView refreshViewCallBack = new ILRefreshView() {

		@Override
		public void refreshAdapter() {
			mPhotoAdapter.clearCheck();
			mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			selectAryList.clear();
			CurrentMode.currentMode = 1;
			if (getActivity() != null)
				((MainActivity) getActivity()).refreshActionItems();

		}

		@Override
		public void onCreatePopupWindow(MenuItem item) {
			if (getActivity() != null)
				((MainActivity) getActivity()).onCreatePopupWindows(item
						.getActionView());
		}

		@Override
		public void deleteFiles(List<ILEntry> entry) {
			// After a delete the list is reloaded from index 0; the deleted entries passed in are
			// not used here.
			reloadData();
			clearMutipleSelectStatus();

			MainActivity.setConfirmDialogDismiss();

		}

		@Override
		public void selectAll(boolean mSelectAll) {
			// A select-all while everything is already selected becomes a deselect; for example,
			// with 12 loaded and 12 selected, the tap clears all 12 and ends choice mode.
			if (selectAryList.size() == entryAryList.size()) {
				mSelectAll = false;
			}
			selectAryList.clear();
			mPhotoAdapter.selectAll(mSelectAll);
			if (mSelectAll) {
				selectAryList.addAll(entryAryList);
			} else {
				operate.finishMutipleChoiceMode();
			}
			operate.setMutipleChoiceTitle(selectAryList);
		}

	};

	@Override
	public void onStop() {
		super.onStop();
		// Saves the first visible row and its top offset, or 0 when no row is laid out, for
		// onResume to restore.
		mViewPosition = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		mViewTop = (v == null) ? 0 : v.getTop();
		LogUtils.printLog(LogUtils.FragmentListPhoto, "onStop "+mViewPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();

		LogUtils.printLog("clearstastus", "onPause");
		// onItemClick is true when leaving for the slideshow, and then the clear status is left
		// unchanged.
		if (!onItemClick && operate != null) {
			operate.setClearStatus(false);
		}
		_onPause = true;

		
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurrentMode = CurretnMode.NORMAL;
		CurrentMode.currentMode = 1;
		onItemClick = false;

		if (operate != null) {
			operate.setClearStatus(true);
		}

		// A selection kept across a pause brings choice mode back; on the first resume after that
		// pause the method returns early so the list and its checks are not rebuilt.
		if (selectAryList.size() > 0) {
			operate.startMutipleChoiceMode(mListView);
			operate.setMutipleChoiceTitle(selectAryList);
			if (_onPause) {
				_onPause = false;
				return;
			}

		}
		// Otherwise the list is rebuilt from the saved non-search entries, which drops any search
		// results, and scrolled back.
		recoveryNormalData();
		mListView.setSelection(mViewPosition);
		mListView.setSelectionFromTop(mViewPosition, mViewTop);
		
		// A service whose name contains "sd" gets the read-only suffix in the title.
		if (mFileRoot != null
				&& mFileRoot.getName() != null
				&& mFileRoot.getName().contains("sd")) {
			((MainActivity) getActivity())
					.setActionBarTitle(getResources().getString(
							R.string.ILMessageCodeUILayoutPhotos)
							+ " "
							+ getResources().getString(
									R.string.ILMessageCodeUILayoutReadOnly));
		} else {
			((MainActivity) getActivity())
					.setActionBarTitle(getResources()
							.getString(R.string.ILMessageCodeUILayoutPhotos));
		}
		((MainActivity) getActivity()).setslideShow();
	}

	/**
	 * Copies the saved entries into the shown list; the adapter then takes the loader's static
	 * loaded list, just set from that same list.
	 */
	private void recoveryNormalData() {
		entryAryList.clear();
		entryAryList.addAll(mSaveAryList);
		mPhotoLoader.setLoadedData(entryAryList);
		mPhotoAdapter.addData(PhotoLoader.getLoadedDataList());
		mPhotoAdapter.notifyDataSetChanged();
		LogUtils.printLog("onResume", "size " + entryAryList.size());
	}

	/**
	 * Empties both lists, resets the loader index and asks again for the first page; entries come
	 * back through onPhotoLoaderListener.
	 */
	private void reloadData() {
		entryAryList.clear();
		mSaveAryList.clear();
		mPhotoLoader.setCurrentIndex(0);
		mPhotoAdapter.clearData();
		mPhotoLoader.startLoad(0, NUM_ITEMS_PAGE, onPhotoLoaderListener,
				mContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.printLog(LogUtils.FragmentListPhoto, "onConfigurationChanged "
				+ newConfig.orientation);
		// Setting the adapter again resets the scroll, so the position is saved first and restored
		// after.
		mViewPosition = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		mViewTop = (v == null) ? 0 : v.getTop();
		if (mListView != null) {
			mListView
					.setAdapter(mPhotoAdapter);
			mPhotoAdapter.notifyDataSetChanged();
			mListView.setSelectionFromTop(mViewPosition, mViewTop);
			LogUtils.printLog("posTest", "onConfigurationChanged");
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.GONE);
		} else {
			if (mTitleBar != null)
				mTitleBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The request count is taken from NUM_ITEMS_PAGE.
	 */
	public ILItemNumInfo getItemNumInfo(int startIndex, int numberOgItems) {
		ILItemNumInfo itemNumInfo = new ILItemNumInfo();
		itemNumInfo.request.startIndex = startIndex;
		itemNumInfo.request.numberOfItems = NUM_ITEMS_PAGE;
		return itemNumInfo;
	}

	/**
	 * Search pages are 1-based (searchPhotos asks for page 1); perPage is fixed at 10, matching
	 * the page times 10 test in the scroll listener, and orderBy comes from the same sortUtil
	 * mapping sortPhotos uses.
	 */
	public static ILPagingInfo getPagingInfo(int startIndex, int selectPosition) {
		ILPagingInfo pageInfo = new ILPagingInfo();

		pageInfo.request.page = startIndex;
		pageInfo.request.perPage = 10;

		pageInfo.request.orderBy = ILUtil.sortUtil(selectPosition);

		return pageInfo;
	}

	/**
	 * True when the last adapter item is visible and its bottom edge is inside the list; for
	 * example, 25 items, last visible 24 and bottom 980 within a height of 1000 gives true. It
	 * needs a laid-out child, so the scroll listener checks the count first.
	 */
	public static boolean isListViewScrollToBottom(ListView lv) {
		return lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1
				&& lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv
						.getHeight();
	}

	/**
	 * Empty text restores the saved entries without a request; any other text shows a searching
	 * dialog and starts again at page 1.
	 */
	public void searchFile(String text, boolean mSearchFocus) {
		LogUtils.printLog(LogUtils.FragmentListPhoto, "searchFile - "
				+ mSearchFocus);
		this.mSearchFocus = mSearchFocus;
		mSearchAryList.clear();
		entryAryList.clear();
		if (mSearchFocus) {
			mCurrentMode = CurretnMode.SEARCH;
		} else {
			mCurrentMode = CurretnMode.NORMAL;
		}
		searchTypeText = text;
		if (text.equals("")) {
			entryAryList.addAll(mSaveAryList);
			mPhotoLoader.setLoadedData(entryAryList);
			if (mPhotoAdapter != null)
				mPhotoAdapter.searchFileList(null, text, mSortPosition);
			setEmptyView(entryAryList.size());
			((MainActivity) mContext).setPhotoShowAryList(entryAryList);
		} else {
			MainActivity.setLoadingDialog(
					mContext.getResources().getString(
							R.string.ILMessageTipSearching),
					true);
			LogUtils.printApplauseLog("Photos Search", "Photos Search "
					+ text);
			searchPhotos(text);
		}
	}

	/**
	 * A local service searches its database by photo type; a network service searches from the
	 * root folder "/" with the service credential. An invalid argument is shown as a toast.
	 */
	private void searchPhotos(String text) {
		ILPagingInfo pageInfo = getPagingInfo(1, mSortPosition);

		try {
			if (mFileRoot instanceof ILLocalFileService) {
				((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(
						ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_PHOTO, pageInfo, text,
						searchPagingListCompleteListener);
			} else {
				ILNetFolder netFoler = new ILNetFolder(
						mFileRoot.getCredentail(), "/");

				((ILNetFileService) mFileRoot).searchPhotoWithPaging(pageInfo,
						netFoler, text, searchPagingListCompleteListener);
			}
		} catch (ILInvalidArgumentException e) {
			ToastMessage.showToastMessage(mContext, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Runs only after a search response has arrived and only for a page other than the current
	 * one, then clears searchPaging until the next response.
	 */
	private void pullMoreSearchData(int nextPage) {
		if (searchPaging) {
			if (mSearchCurrentPage != nextPage) {
				LogUtils.printLog("search", "pullmoresearchdata "
						+ mSearchCurrentPage + " searchfiles "
						+ mSearchTotalFiles + " size " + entryAryList.size());
				ILPagingInfo pageInfo = getPagingInfo(nextPage, mSortPosition);

				if (mFileRoot instanceof ILLocalFileService) {
					((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(
							ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_PHOTO, pageInfo,
							searchTypeText, searchPagingListCompleteListener);
				} else {
					ILNetFolder netFoler = new ILNetFolder(
							mFileRoot.getCredentail(), "/");
					((ILNetFileService) mFileRoot).searchPhotoWithPaging(
							pageInfo, netFoler, searchTypeText,
							searchPagingListCompleteListener);
				}
				if (mListView.getFooterViewsCount() == 0)
					mListView.addFooterView(mFooterView);
				searchPaging = false;
			}
		}
	}

	/**
	 * Creates the lists and adapter only when absent, but always starts a new selection list;
	 * setListener runs here so onPhotoLoaderListener exists before the constructor passes it to
	 * startLoad.
	 */
	private void initSelf(Context context, Handler handler,
			ILFileService fileRoot) {
		CurrentMode.currentMode = 1;
		mPhotoLoader = PhotoLoader.getInstance();
		setListener();
		mContext = context;
		selectAryList = new ArrayList<ILEntry>();
		if (entryAryList == null)
			entryAryList = new ArrayList<ILEntry>();
		if (mSearchAryList == null)
			mSearchAryList = new ArrayList<ILEntry>();
		if (mPhotoAdapter == null)
			mPhotoAdapter = new PhotoListAdapter(context, handler);
		if (mSaveAryList == null)
			mSaveAryList = new ArrayList<ILEntry>();

	}

	private void setListener() {
		onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					bBeginDragging = true;
				} else if (scrollState == SCROLL_STATE_IDLE) {
					if (bBeginDragging) {
						bBeginDragging = false;
						ListView lv = (ListView) view;
						if (lv.getAdapter().getCount() > 0
								&& isListViewScrollToBottom(lv)) {

							if (mCurrentMode == CurretnMode.SEARCH) {
								// More search pages exist while page times 10 is below the total;
								// page 2 of 23 gives 20 < 23 and asks for page 3, while page 3
								// gives 30 and stops.
								if (mSearchCurrentPage * 10 < mSearchTotalFiles) {
									shouldLoadData = true;
									pullMoreSearchData(mSearchCurrentPage + 1);
								} else {
									shouldLoadData = false;
								}
							} else {
								if (mListView.getFooterViewsCount() == 0)
									mListView.addFooterView(mFooterView);

								LogUtils.printLog("onScroll", "mListView.getCount() "
										+ mListView.getCount()+" "
										+mPhotoLoader.getTotalPhotoCount());
								// The next page starts at mStartIndexItem plus NUM_ITEMS_PAGE;
								// with start 0 and a size of 10, index 10 is requested.
								if (mListView.getCount() <= mPhotoLoader.getTotalPhotoCount()) {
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
				// Footer visibility is set again on every scroll-state change from the last paging
				// decision.
				if (shouldLoadData) {
					mFooterView.setVisibility(View.VISIBLE);
				} else {
					mFooterView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};
		onPhotoLoaderListener = new PhotoLoader.OnPhotoLoaderListener() {


			@Override
			public void onComplete(ILItemNumInfo itemNumInfo,
					ArrayList<ILEntry> entries, boolean success) {
				// Index and total are recorded before the entries are appended, so the next page
				// and the empty view use this response.
				if (success) {
					mStartIndexItem = itemNumInfo.request.startIndex;
					mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
					ToastMessage.showToastMessage(mContext, "photos total "
							+ mTotalNumItems);
					LogUtils.printLog("onComplete", "photos total "
							+ mTotalNumItems);
					processFileList(itemNumInfo, entries);
				} else {
					DialogFactory.showErrorMessage(
							mContext.getResources().getString(
									R.string.ILMessageTipLoadingFail),
									mContext);
				}
				// Set even on failure, so a failed page does not block later scroll requests.
				pagingComplete = true;
				MainActivity.removeDialog();
				if (mFooterView != null) {
					mFooterView.setVisibility(View.GONE);
				}

			}

			@Override
			public void finishLoad() {
				LogUtils.printLog("empty", "finishload");
				// Fetches another page while 10 or fewer entries are shown and more exist; with 25
				// in total and 10 loaded, index 10 is requested.
				if (entryAryList.size() <= 10 && entryAryList.size() < mTotalNumItems) {
					
					pullMoreData(mStartIndexItem + NUM_ITEMS_PAGE);
				}
				
			}

			
		};
		// Appends matches to both the search and shown lists, then asks for the next page while
		// fewer than the total are loaded, so 23 matches chain through pages 1, 2 and 3;
		// searchPaging is set first so that call passes its guard.
		searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener() {

			@Override
			public void onComplete(ILPagingInfo itemNumInfo,
					List<ILEntry> entries, ILIError error) {

				if (error == null) {
					mSearchTotalFiles = itemNumInfo.response.totalFiles;
					mSearchCurrentPage = itemNumInfo.response.currentPage;
					ToastMessage.showToastMessage(mContext,"search total photo "+mSearchTotalFiles);
					for (ILEntry entry : entries) {
						mSearchAryList.add(entry);
						entryAryList.add(entry);
					}
					((MainActivity) mContext)
							.setPhotoShowAryList(entryAryList);
					mPhotoLoader.setLoadedData(entryAryList);
					mPhotoAdapter.searchFileList(mSearchAryList, searchTypeText,
							mSortPosition);
					searchPaging = true;
					if (entryAryList.size() < mSearchTotalFiles) {
						pullMoreSearchData(mSearchCurrentPage + 1);
					}
					if (entries.size() > 0) {
						LogUtils.printLog("search ", "photo "
								+ mSearchTotalFiles
								+ " "
								+ entryAryList.get(
										entryAryList.size() - 1).getName());
					}
				} else {
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext, error
								.toString() + error.getRootCause().toString());
					} else {
						DialogFactory
								.showErrorMessage(
										mContext.getResources()
												.getString(
														R.string.ILMessageTipLoadingFail),
										mContext);
					}
					// Reset after an error so a later scroll can ask for a search page again.
					searchPaging = true;
				}
				// The empty view follows the total match count, so zero matches shows the no-data
				// text.
				setEmptyView(mSearchTotalFiles);
				MainActivity.removeDialog();
				shouldLoadData = false;
				
			}
		};
	}

	/**
	 * Appends the page to both lists; the loader and adapter are updated only when there is
	 * something to show, while the empty view follows the reported total.
	 */
	private void processFileList(ILItemNumInfo currentItemNumInfo,
			List<ILEntry> entries) {
		ToastMessage.showToastMessage(mContext, "total photos "
				+ currentItemNumInfo.response.totalNumberOfItems);
		for (ILEntry ilLocalFile : entries) {
			entryAryList.add(ilLocalFile);
			mSaveAryList.add(ilLocalFile);
		}
		if (entryAryList.size() > 0) {
			mPhotoLoader.setLoadedData(entryAryList);
			mPhotoAdapter.addData(entryAryList);
			mPhotoAdapter.notifyDataSetChanged();
		}
		((MainActivity) mContext).setPhotoShowAryList(entryAryList);
		setEmptyView(mTotalNumItems);
		MainActivity.removeDialog();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void refreshAdapter(List<ILEntry> entries) {
		reloadData();

		ToastMessage.showToastMessage(mContext, "size " + entryAryList.size());
	}

	public void refreshAdapter() {
		reloadData();
	}

	/**
	 * Ends choice mode with status cleared and empties the adapter's own selection.
	 */
	public void clearMutipleSelectStatus() {
		if (operate != null) {
			operate.finishMutipleChoiceMode();
			operate.setClearStatus(true);
		}
		if (mPhotoAdapter != null) {
			mPhotoAdapter.clearSelectAryList();
		}
	}

	/**
	 * The loader gets the new order for later pages; an active search is re-run from page 1 in
	 * that order, otherwise the list reloads from index 0.
	 */
	public void sortPhotos(int selectPosition) {
		mPhotoLoader.setSort(ILUtil.sortUtil(selectPosition));
		mSortPosition = selectPosition;
		if (mSearchFocus) {
			mSearchAryList.clear();
			entryAryList.clear();
			searchPhotos(searchTypeText);
		} else {
			reloadData();
		}
	}

	/**
	 * Asks for the page only when its start index differs from the last completed one and no
	 * loader request is in flight.
	 */
	private void pullMoreData(int nextPage) {
		if (mStartIndexItem != nextPage) {
			if (pagingComplete) {
				mPhotoLoader.startLoad(nextPage, NUM_ITEMS_PAGE,
						onPhotoLoaderListener, mContext);
				pagingComplete = false;
			}
		}
	}

	/**
	 * A size of zero shows the no-data text in place of the list; any other size shows the list.
	 */
	private void setEmptyView(int size) {
		LogUtils.printLog("empty", "empty");
		if (size == 0) {
			if (mTextNoData != null) {
				mTextNoData.setVisibility(View.VISIBLE);
			}
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
		} else {
			if (mTextNoData != null) {
				mTextNoData.setVisibility(View.GONE);
			}
			if (mListView != null) {
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

}
