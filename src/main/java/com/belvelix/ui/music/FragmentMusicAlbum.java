/*
 * Shows music albums as a paged list, with a search mode that swaps in paged search results.
 * setLoadingData builds the callbacks through setListener and then asks the file service for the
 * first page of albums. Each page response is appended to mFileList and mSaveAryList, and each
 * album gets two song queries, one for its song count and one for its icon. A message to
 * fileHandler then pushes mFileList into the adapter, and the scroll listener requests more pages
 * while the list is shorter than the reported total. The callbacks use the adapter and views
 * without null checks, so onCreateView and onActivityCreated must run before setLoadingData or
 * searchFileList.
 */
package com.belvelix.ui.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.ILDADbSearchWorker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The constructor takes arguments, which the ValidFragment lint check would otherwise flag.
 */
@SuppressLint("ValidFragment")
public class FragmentMusicAlbum extends Fragment {
	private Context      mContext;
	private Handler      mHandler;
	/**
	 * Entries now shown in the list: album pages in normal mode, search results in search mode.
	 * Both kinds are appended page by page.
	 */
	private ArrayList<ILEntry> mFileList;
	/**
	 * Distinct album names from the latest song listing, cleared on each response.
	 */
	protected  LinkedHashSet<String> albumHashSet;
	/**
	 * Maps an album name to the first song entry returned for it, and the adapter reads icons from
	 * this map.
	 */
	protected  LinkedHashMap<String,ILEntry> artistAlbumHashMap;
	protected int mTotalNumItems;
	/**
	 * Overwritten by every song-listing response, so it holds the count for whichever album
	 * answered last.
	 */
	protected int mSongsCountOfAlbum;
	/**
	 * Start offset of the last album page received, used to compute the next page's offset.
	 */
	protected int mStartIndexItem;
	private int mPosition;
	private ILFileService mFileRoot;
	private MusicAlbumAdapter mMusicAlbumAdapter;
	protected CurretnMode mCurrentMode = CurretnMode.NORMAL;
	private ILFileService.OnPagingListCompleteListener onPagingListCompleteListener;
	private ILFileService.OnPagingListCompleteListener onListAlbumListener;

	protected ArrayList<ILEntry> mSearchAryList;
	/**
	 * Every album entry loaded in normal mode, kept so that clearing the search text can restore
	 * the list without a new request.
	 */
	protected ArrayList<ILEntry> mSaveAryList;
	private ListView mListView;
	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	protected boolean             shouldLoadData;
	private View mFooterView;
	/**
	 * False while a page request is in flight. It starts false, so scroll paging only begins after
	 * the first response from setLoadingData.
	 */
	private boolean               pagingComplete;
	protected int                 mSearchTotalFiles;
	/**
	 * Plays the same role for search requests, and is first set true by a search response.
	 */
	protected boolean             searchPaging;
	protected int                 mSearchCurrentPage;
	private static final int NUMBER_ITEMS_SEARCH = 10;
	/**
	 * 10 per page for network services, 3000 for the local service. With the local size, a library
	 * of 250 albums arrives in one page.
	 */
	protected int NUMBER_ITEMS_PAGE = 10;
	private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener;
	private ILSearchField ILSearchType;
	private String searchTypeText;
	private TextView mTVNoData;

	protected enum CurretnMode {
		SEARCH, NORMAL
	}


	public FragmentMusicAlbum(Context context, Handler handler, ILFileService fileRoot) throws ILInvalidArgumentException {

		// onResume writes a different value into this shared field.
		CurrentMode.currentMode= 9;
		LogUtils.printLog("actionbar", "constructor "+CurrentMode.currentMode);
		mHandler = handler;
		mFileRoot = fileRoot;
		mContext = context;
		mFileList = new ArrayList<ILEntry>();
		mSearchAryList = new ArrayList<ILEntry>();
		mSaveAryList = new ArrayList<ILEntry>();
		albumHashSet = new LinkedHashSet<String>();
		artistAlbumHashMap = new LinkedHashMap<String,ILEntry>();

		ILSearchType = ILSearchField.MUSIC_ALBUM;
		if (mFileRoot instanceof ILLocalFileService) {
			NUMBER_ITEMS_PAGE = 3000;
		}

	}

	/**
	 * Restarts normal mode from offset 0. It clears the shown and saved lists but not the
	 * adapter's own data, which refresh is asked to update.
	 */
	public void setLoadingData() throws ILInvalidArgumentException {
		mFileList.clear();
		mSaveAryList.clear();
		mCurrentMode = CurretnMode.NORMAL;
		// Must run before the request, since it creates the completion listener passed below and
		// the fileHandler that the response posts to.
		setListener();
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		ILItemNumInfo itemNumInfo = getItemNumInfo(0);
		mFileRoot.listMusicAlbumWithPage(itemNumInfo, onPagingListCompleteListener);
		if (mMusicAlbumAdapter != null) {
			mMusicAlbumAdapter.refresh();
		}
		LogUtils.printLog("actionbar", "setLoadingData - album");
	}

	/**
	 * Handles the first page of songs for one album and reports the album name, total song count
	 * and distinct album count to the adapter.
	 */
	ILFileService.OnPagingListCompleteListener listMusicCompleteListener = new ILFileService.OnPagingListCompleteListener() {
		@Override
		public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
			if (error == null) {
				// The total comes from the response, not fileList.size(), because only one page of
				// songs was requested.
				mSongsCountOfAlbum = itemNumInfo.response.totalNumberOfItems;
				albumHashSet.clear();
				for (int i = 0; i < fileList.size(); i++) {
					albumHashSet.add(fileList.get(i).getMetaInfo().music_album_name);
				}
				if (fileList.size() > 0) {
					LogUtils.printLog("onComplete", "musicAlbum " + fileList.get(0).getMetaInfo().music_album_name + " "+mSongsCountOfAlbum );
					mMusicAlbumAdapter.setSongAlbumsCountData(fileList.get(0).getMetaInfo().music_album_name, mSongsCountOfAlbum,albumHashSet.size());
				}
				if (fileList.size() > 0) {
					LogUtils.printLog("onComplete", "albumSongCount " + mSongsCountOfAlbum + " albumName " + fileList.get(0).getMetaInfo().music_album_name);
				}
			} else {
				if (error instanceof ILError) {
					DialogFactory.showWarningDialog(mContext, error.toString());
				}

			}
		}
	};

	private void setListener() {
		// Records the page offset and total, appends the entries and starts two song lookups per
		// album. The list update is routed through fileHandler.
		onPagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {
			@Override
			public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
				if (error == null) {
					LogUtils.printLog(LogUtils.FragmentMusicAlbum, "onPagingListCompleteListener - start " + itemNumInfo.request.startIndex + " total : "
							+ itemNumInfo.response.totalNumberOfItems + " name : " + fileList.size());
					mStartIndexItem = itemNumInfo.request.startIndex;
					mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
					LogUtils.printLog("onComplete", "musicAlbum " + mTotalNumItems);
					ToastMessage.showToastMessage(mContext, "total musicAlbum " + mTotalNumItems);
					for (int i = 0; i < fileList.size(); i++) {
						mFileList.add(fileList.get(i));
						mSaveAryList.add(fileList.get(i));
						listMusicInfo(fileList.get(i).getName());
					}
					// what = 0 is the only message code fileHandler acts on.
					Message msg = new Message();
					msg.what = 0;
					fileHandler.sendMessage(msg);

					pagingComplete = true;
					// Fills a short list that cannot scroll yet. Example: page size 10, total 25.
					// The first page leaves 10 entries, and 10 <= 10 and 10 < 25, so offset 10 is
					// requested. After that 20 entries are shown, so no further automatic request
					// is made.
					if (mFileList.size() <= 10 && mFileList.size() < mTotalNumItems) {
						pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
					}
				} else {
					// Paging is re-enabled even on error, so a later scroll can retry.
					pagingComplete = true;
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext, error.toString());
					} else {
						DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
					}
				}
				// The loading dialog and footer are cleared on both success and failure.
				MainActivity.removeDialog();
				if (mFooterView != null) {
					mFooterView.setVisibility(View.GONE);
				}
			}
		};

		// Stores the first song of each album under its album name and hands the whole map to the
		// adapter after each response.
		onListAlbumListener = new ILFileService.OnPagingListCompleteListener() {
			@Override
			public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
				if (fileList != null && fileList.size() > 0) {
					artistAlbumHashMap.put(fileList.get(0).getMetaInfo().music_album_name,fileList.get(0));
					mMusicAlbumAdapter.setAlbumIcon(artistAlbumHashMap);
				}				
			}
		};

		// Created with no Looper argument, so it is bound to the Looper of the thread that calls
		// setListener. The adapter gets the whole mFileList each time.
		fileHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Uses the reported total, not the list size, to decide whether the no-data
					// text shows.
					if (mTotalNumItems == 0) {
						mTVNoData.setVisibility(View.VISIBLE);
					} else {
						mTVNoData.setVisibility(View.GONE);
					}
					mMusicAlbumAdapter.addData(mFileList);

					mMusicAlbumAdapter.notifyDataSetChanged();
				}
			}

		};

		// The scroll listener is attached only if onCreateView has already run.
		if (mListView != null) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					LogUtils.printLog("onScroll", "musicAlbum onScrollStateChanged " + shouldLoadData);
					// Loads more only once scrolling stops and onScroll found more to fetch.
					// Search mode pages by page number and normal mode by item offset.
					if ((shouldLoadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
						if (mCurrentMode == CurretnMode.SEARCH) {
							pullMoreSearchData(mSearchCurrentPage + 1);
						} else {
							pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
						}
					}
					if (shouldLoadData) {
						mFooterView.setVisibility(View.VISIBLE);
					} else {
						mFooterView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Recomputed on every scroll event. Example in search mode: page 2 × 10 = 20 <
					// 23 total, so more is loaded.
					shouldLoadData = (false);
					LogUtils.printLog("onScroll", "musicAlbum mCurrentMode " + mCurrentMode);
					if (mCurrentMode == CurretnMode.SEARCH) {
						if (mSearchCurrentPage * NUMBER_ITEMS_SEARCH < mSearchTotalFiles) {
							shouldLoadData = (true);
						} else {
							shouldLoadData = (false);
						}
					} else {
						if (mFileList.size() < mTotalNumItems) {
							shouldLoadData = (true);
						} else {
							shouldLoadData = (false);
						}
					}

				}
			});
		}
		// Records the total and current page, then appends results to the search list and the
		// shown list before passing the search list and text to the adapter.
		searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener() {
			@Override
			public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> fileList, ILIError error) {
				if (error == null) {
					mSearchTotalFiles = pagingInfo.response.totalFiles;
					mSearchCurrentPage = pagingInfo.response.currentPage;
					LogUtils.printLog("search ", "musicAlbum " + mSearchTotalFiles);
					
					ToastMessage.showToastMessage(mContext, "search total musicAlbum " + mSearchTotalFiles);
					for (ILEntry entry : fileList) {
						mSearchAryList.add(entry);
						mFileList.add(entry);
					}
					mMusicAlbumAdapter.searchFileList(mSearchAryList, searchTypeText);
					Log.e(LogUtils.FragmentListPhoto, "searchFileList= " + mSearchAryList.size());

				} else {
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext, error.toString());
					} else {
						DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
					}
				}
				// Set even on error, so scrolling can retry the page.
				searchPaging = true;
				MainActivity.removeDialog();
				if (mFooterView != null) {
					mFooterView.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Sends two identical queries for the album's first song page, one answered by each listener.
	 */
	private void listMusicInfo(String music_album) {
		ILItemNumInfo itemNumInfo = getItemNumInfo(0);
		mFileRoot.listMusicBy(ILSearchType, music_album, itemNumInfo, listMusicCompleteListener);
		mFileRoot.listMusicBy(ILSearchType, music_album, itemNumInfo, onListAlbumListener);
	}

	/**
	 * Null until setListener runs.
	 */
	private Handler fileHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.music_artist_album_genre, container, false);
		mListView = (ListView) rootView.findViewById(R.id.musiclistview);
		mTVNoData = (TextView) rootView.findViewById(R.id.nodata);
		// Inflated without a parent. It is attached to the list only when a further page is
		// requested.
		mFooterView = inflater.inflate(R.layout.footview, null);
		mFooterView.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The existing adapter is reused if the view is recreated.
		if (mMusicAlbumAdapter == null) {
			mMusicAlbumAdapter = new MusicAlbumAdapter(mContext, mHandler, mFileRoot);
		}
		if (mListView != null) {
			mListView.setAdapter(mMusicAlbumAdapter);
		}
	}



	private void pullMoreData(int startIndexItem) throws ILInvalidArgumentException {
		LogUtils.printLog(LogUtils.FragmentMusicGenre, "pullMoreData - " + mStartIndexItem);
		// Skips a repeat of the same offset and any request while one is still in flight.
		// pagingComplete is cleared here and set again when the page response arrives.
		if (mStartIndexItem != startIndexItem && pagingComplete) {
			ILItemNumInfo itemNumInfo = getItemNumInfo(startIndexItem);
			mFileRoot.listMusicAlbumWithPage(itemNumInfo, onPagingListCompleteListener);
			// Checking the footer count keeps the footer from being added twice.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mFooterView);
			}
			// Cleared after the request is sent and set again by onPagingListCompleteListener.
			pagingComplete = false;
		}
	}

	/**
	 * Uses the same guard as pullMoreData, keyed on page number. The local service searches its
	 * database, and any other service is cast to the network service and searched from its root
	 * folder.
	 */
	protected void pullMoreSearchData(int page) {
		if (mSearchCurrentPage != page && searchPaging) {
			ILPagingInfo pagingInfo = getPagingInfo(page);
			if (mFileRoot instanceof ILLocalFileService) {
				((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_ALBUM, pagingInfo, searchTypeText,
						searchPagingListCompleteListener);
			} else {
				ILNetFolder folder = new ILNetFolder(mFileRoot.getCredentail(), "/");
				((ILNetFileService) mFileRoot).searchMusicWithPaging(pagingInfo, folder, searchTypeText, searchPagingListCompleteListener);
			}
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mFooterView);
			}
			searchPaging = false;
		}
	}

	/**
	 * Builds a request for NUMBER_ITEMS_PAGE items starting at the given offset.
	 */
	public ILItemNumInfo getItemNumInfo(int index) {
		ILItemNumInfo itemNum = new ILItemNumInfo();
		itemNum.request.startIndex = (index);
		itemNum.request.numberOfItems = (NUMBER_ITEMS_PAGE);
		return itemNum;
	}

	/**
	 * Page size is always NUMBER_ITEMS_SEARCH. Page numbers start at 1, as searchFileList shows.
	 */
	public static ILPagingInfo getPagingInfo(int page) {
		ILPagingInfo pageInfo = new ILPagingInfo();
		pageInfo.request.page = page;
		pageInfo.request.perPage = NUMBER_ITEMS_SEARCH;
		return pageInfo;
	}

	/**
	 * Switches the fragment and adapter between search and normal mode. Text must not be null,
	 * since equals is called on it.
	 */
	public void searchFileList(String text, boolean isSearch) {
		mSearchAryList.clear();

		mFileList.clear();

		if (isSearch) {
			// search
			mCurrentMode = CurretnMode.SEARCH;
			mMusicAlbumAdapter.setCurrentMode(mCurrentMode.toString());
		} else {
			// close search
			mCurrentMode = CurretnMode.NORMAL;
			mMusicAlbumAdapter.setCurrentMode(mCurrentMode.toString());
		}

		searchTypeText = text;
		// Empty text restores every album page loaded so far from mSaveAryList, without a request.
		if (text.equals("")) {
			mFileList.addAll(mSaveAryList);
			if (mMusicAlbumAdapter != null)
				mMusicAlbumAdapter.searchFileList(mFileList, text);
		} else {
			MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipSearching), true);
			LogUtils.printApplauseLog("Music Search", FileRoot.getMusicPage() + " Music Search " + text);
			// Results are appended by searchPagingListCompleteListener into the lists cleared
			// above.
			ILPagingInfo pageInfo = getPagingInfo(1);
			if (mFileRoot instanceof ILLocalFileService) {
				((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_ALBUM, pageInfo, text,
						searchPagingListCompleteListener);
			} else {
				ILNetFolder folder = new ILNetFolder(mFileRoot.getCredentail(), "/");
				((ILNetFileService) mFileRoot).searchMusicWithPaging(pageInfo, folder, searchTypeText, searchPagingListCompleteListener);
			}
		}

	}

	public void refreshAdapter() throws ILInvalidArgumentException {
		// Replaces the adapter instance. Data pushed into the old one is not carried over here.
		mMusicAlbumAdapter = new MusicAlbumAdapter(mContext, mHandler, mFileRoot);
		if(mListView!=null){
			mListView.setAdapter(mMusicAlbumAdapter);
		}
		mMusicAlbumAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Drops every entry named like the album of list's first entry from both lists, then pushes
	 * mFileList to the adapter.
	 */
	public void refreshAdapter(List<ILEntry> list) {
		if (mMusicAlbumAdapter != null) {
			if (list != null && list.size() > 0) {
				LogUtils.printLog(LogUtils.FragmentMusicArtist, "list - refreshAdapter " + mFileList.size() + " " + list.size());
				for (int i = 0; i < mFileList.size(); i++) {
					if(list.get(0).getMetaInfo().music_album_name.equals(mFileList.get(i).getName())) {
						// Stepping i back rechecks the slot that the next element shifted into.
						// Example: names [A,B,B,C] with album B. B is removed at i=1, i goes back
						// to 0 and then 1, so the second B is also removed, then C is kept.
						mFileList.remove(i--);
					}
				}
				for (int i = 0; i < mSaveAryList.size(); i++) {
					if(list.get(0).getMetaInfo().music_album_name.equals(mSaveAryList.get(i).getName())) {
						mSaveAryList.remove(i--);
					}
				}
				mMusicAlbumAdapter.addData(mFileList);
			}
			mMusicAlbumAdapter.notifyDataSetChanged();
		}
			
	}

	@Override
	public void onResume() {
		super.onResume();
		CurrentMode.currentMode=38;
		LogUtils.printLog("actionbar", "Music onResume "+CurrentMode.currentMode);
		((MainActivity) getActivity()).changeActionBarHomeButton(true);
	}
	
	public void selectAll(){
		// Requires onActivityCreated to have created the adapter.
		mMusicAlbumAdapter.selectAll();
	}
}
