/*
 * Lists the music songs of a file service in an Android list, one page at a time, and runs paged
 * keyword searches over the same service. setLoadingData builds the two completion listeners, the
 * UI handler and the scroll listener, then asks for the first page. Each finished page is added to
 * mFileList and to the saved copy mSaveAryList, and a message to fileHandler pushes the list into
 * the adapter. Scrolling to an idle state asks for the next page or the next search page. The
 * flags pagingComplete and searchPaging let only one request of each kind be open at a time.
 */
package com.belvelix.ui.music;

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
import com.belvelix.entry.ILNetFile;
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
import com.belvelix.manager.ILPlayerMgr;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.ILDADbSearchWorker;

import java.util.ArrayList;
import java.util.List;

public class FragmentMusicSongs extends Fragment {
	
	/**
	 * Static, so every instance of this fragment shares it. It holds the start index of the last
	 * page that arrived, and the next page starts at this value plus NUMBER_ITEMS_PAGE.
	 */
	protected static int mStartIndexItem;
	protected int mTotalNumItems;
	protected int mSelection;
	private ILFileService mFileRoot;

	/**
	 * Page size for normal listing: 10 for network services, raised to 3000 in the constructor for
	 * ILLocalFileService.
	 */
	private int NUMBER_ITEMS_PAGE = 10;
	private static final int NUMBER_ITEMS_SEARCH = 10;

	private Context mContext;
	private Handler mHandler;
	private ListView mListView;
	protected ArrayList<ILEntry> mSearchAryList;// for store search list
	private ArrayList<ILEntry> mFileList;
	private ArrayList<ILEntry> mSaveAryList;// for saving all songs
	/**
	 * Stays false until the first page arrives, so pullMoreData does nothing before then; it is
	 * reset to false while a page request is open.
	 */
	protected boolean pagingComplete;
	/**
	 * Same gate as pagingComplete but for search pages; it only becomes true after a search
	 * callback runs, even a failed one.
	 */
	protected boolean searchPaging;
	protected boolean shouldLoadData;
    protected boolean bLoadingMore;	
	protected boolean shouldRefresh;
	private TextView mTVNoData;

	protected FragmentMusicAlbum.CurretnMode mCurrentMode;
	protected int mSearchTotalFiles;
	private MusicSongsAdapter mMusicSongsAdapter;
	private String searchTypeText;

	// for next page , add mFooterView to footer
	private View mFooterView;

	protected int mCurrentPage;
	
	// for search
	protected int mSearchCurrentPage;
	
	protected boolean isLoadingData;
    
	public FragmentMusicSongs() {
	}

	/**
	 * Keeps the context, handler and service that the adapter and requests use later; the lists
	 * are created here so callbacks never see null.
	 */
	public FragmentMusicSongs(Context context, Handler handler,
			ILFileService fileRoot) throws ILInvalidArgumentException{
		LogUtils.printLog("actionbar", "FragmentMusicMusic "+CurrentMode.currentMode );
		CurrentMode.currentMode = 9;
		mHandler = handler;
		mFileRoot = fileRoot;
		mContext = context;
		mFileList = new ArrayList<ILEntry>();
		mSearchAryList = new ArrayList<ILEntry>();
		mSaveAryList = new ArrayList<ILEntry>();
		
		//local storage loads songs in much larger pages
		if(mFileRoot instanceof ILLocalFileService){
			NUMBER_ITEMS_PAGE = 3000;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.music_artist_album_genre, container, false);

		mListView = (ListView) rootView.findViewById(R.id.musiclistview);
		mTVNoData = (TextView)rootView.findViewById(R.id.nodata);
		mFooterView = inflater.inflate(R.layout.footview, null);
		mFooterView.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is built here and not in onCreateView, so setLoadingData can still run
		// before this with a null adapter; it skips the refresh in that case.
		mMusicSongsAdapter = new MusicSongsAdapter(mContext, mHandler, mFileRoot);
		if(mListView != null){
			mListView.setAdapter(mMusicSongsAdapter);
		}
	}

	/**
	 * Must run before any call to pullMoreData, pullMoreSearchData or searchFileList, since those
	 * pass the listener fields built here. Calling it again replaces the handler and listeners.
	 */
	private void setListener() {

		onPagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {

			@Override
			public void onComplete(ILItemNumInfo itemNumInfo,
					List<ILEntry> fileList, ILIError error) {

				if (error == null) {
					// Records where this page started, which both pullMoreData's duplicate check
					// and the scroll listener's next-start computation read.
					mStartIndexItem = itemNumInfo.request.startIndex;
					mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
					LogUtils.printLog("onComplete", "musicSong "+mTotalNumItems);
					ToastMessage.showToastMessage(mContext, "total musicSong "+mTotalNumItems);

					for (ILEntry entry : fileList) {
						
						// Each entry goes into both lists, so mSaveAryList keeps the full
						// unsearched list that searchFileList restores.
						mFileList.add ((ILEntry) entry);
						mSaveAryList.add ((ILEntry) entry);
					}

					// The adapter and views are touched in fileHandler and not directly in this
					// callback.
					Message msg = new Message();
					msg.what = 0;
					fileHandler.sendMessage(msg);
					
					//show next page's data
					pagingComplete = true;
	                // Fills a short first screen without scrolling. For example, with pages of 10
	                // and a total of 25, the first page leaves 10 items, so the page at 10 is
	                // asked for. After it arrives the size is 20, which is over 10, so later pages
	                // come only from scrolling.
	                if (mFileList.size() <= 10 && mFileList.size() < mTotalNumItems) {
                		pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
                	}	
					
				} else {
					pagingComplete = true;
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext,
								error.toString());
					}
					LogUtils.printLog(LogUtils.FragmentMusicSongs, "error=" + error.toString());
				}

				MainActivity.removeDialog();
				// for paging data
				if (mFooterView != null) {
					mFooterView.setVisibility(View.GONE);
				}
			}
		};

		// Built with no Looper argument, so it runs on the Looper of the thread that calls
		// setListener.
		fileHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 0) {

					if (mFileList.size() == 0) {
						if (mTVNoData != null) {
							mTVNoData.setVisibility(View.VISIBLE);
						}
					} else {
						if (mTVNoData != null) {
							mTVNoData.setVisibility(View.GONE);
						}
					}
					
					// Hands the whole accumulated list to the adapter every time, not just the new
					// page.
					mMusicSongsAdapter.addData(mFileList);
					mMusicSongsAdapter.notifyDataSetChanged();
				}
			}
		};

		if (mListView != null) {
			mListView
					.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							LogUtils.printLog(LogUtils.FragmentMusicSongs,"shouldLoadData - " + shouldLoadData + " isLoadingData - "
											+ isLoadingData + "currentMode - "
											+ mCurrentMode);
							
							// Loads only once scrolling stops, using the decision that onScroll
							// last made.
							if (shouldLoadData
									&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

								if (mCurrentMode == FragmentMusicAlbum.CurretnMode.SEARCH) {
									pullMoreSearchData(mSearchCurrentPage + 1);
								} else {
									pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
								}
							}
			                if(shouldLoadData){
				                mFooterView.setVisibility(View.VISIBLE);
			                }else{
			                	mFooterView.setVisibility(View.GONE);
			                	
			                }
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Recomputed on every scroll event from the current counts, so it is
							// never left set from an earlier state.
							shouldLoadData = false;
							
							LogUtils.printLog(LogUtils.FragmentMusicSongs,"firstVisibleItem - " + firstVisibleItem
										+ " visibleItemCount - " + visibleItemCount + " totalItemCount - "
										+ totalItemCount);
							
							if (mCurrentMode == FragmentMusicAlbum.CurretnMode.SEARCH ) {

								// Search pages are 10 long. For example, with page 2 loaded and 25
								// matches, 20 < 25, so page 3 is still to fetch.
								if ((mSearchCurrentPage * NUMBER_ITEMS_SEARCH) < mSearchTotalFiles) {
									bLoadingMore = true;
									shouldLoadData = true;
								} else {
									bLoadingMore = false;
									shouldLoadData = false;
								}

							} else {

								// More normal pages remain while fewer items are held than the
								// server total.
								if (mFileList.size() < mTotalNumItems) {

									shouldLoadData = true;
									bLoadingMore = true;

								} else {

									bLoadingMore = false;
									shouldLoadData = false;
								}
							}

						}
					});
		}

		searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener() {

			@Override
			public void onComplete(ILPagingInfo pagingInfo,
					List<ILEntry> fileList, ILIError error) {
				if (error == null) {
					// The total and current page drive the check in onScroll and the page guard in
					// pullMoreSearchData.
					mSearchTotalFiles = pagingInfo.response.totalFiles;
					mSearchCurrentPage = pagingInfo.response.currentPage;
					LogUtils.printLog("search ", "musicSong "+mSearchTotalFiles);
					
					// Matches go into mFileList too, so the playing-icon lookup and deletions also
					// see search results.
					for (ILEntry entry : fileList) {
						
						mSearchAryList.add((ILEntry) entry);
						
						mFileList.add(entry);
					}
					mMusicSongsAdapter.searchFileList(mSearchAryList,
							searchTypeText);

					Log.e(LogUtils.FragmentMusicSongs, "searchFileList= " + mSearchAryList.size());
					
				} else {
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext,
								error.toString());
					} else {
						String inforMess = mContext.getResources().getString(
								R.string.ILMessageTipLoadingFail);

						DialogFactory.showErrorMessage(inforMess, mContext);
					}

					 Log.e(LogUtils.FragmentMusicSongs, "error=" + error.toString());
				}
				// Set even on error, so a failed search page does not block later search requests.
				searchPaging = true;

				MainActivity.removeDialog();

				// for paging data
				if (mFooterView != null) {
					mFooterView.setVisibility(View.GONE);
				}
			}
		};

	}
	
	/**
	 * Built in setListener; its what == 0 message updates the empty-data label and the adapter.
	 */
	private Handler fileHandler;
	
	private ILFileService.OnPagingListCompleteListener onPagingListCompleteListener;

	private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener;

	/**
	 * Skips the request when it would repeat the last start index or when a page is still open.
	 * The footer is added on the first request only, so repeated calls don't stack footers.
	 */
	private void pullMoreData(int startIndexItem) throws ILInvalidArgumentException {
    	
		if (mStartIndexItem != startIndexItem && pagingComplete) {
			ILItemNumInfo itemNumInfo = getItemNumInfo(startIndexItem);
			mFileRoot.listMusicWithPage(itemNumInfo, onPagingListCompleteListener);
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mFooterView);
			}
		    // Cleared only after the request is sent; the listener sets it back to true when the
		    // page arrives.
		    pagingComplete=false;
		} 
	}

	/**
	 * Same guard as pullMoreData but keyed on page numbers. Local services use the database
	 * search; other services are cast to ILNetFileService and searched from the root folder.
	 */
	protected void pullMoreSearchData(int page) {
		
		if (mSearchCurrentPage != page && searchPaging) {
			
			ILPagingInfo pageInfo = getPagingInfo(page);
		
			if (mFileRoot instanceof ILLocalFileService) {
				((ILLocalFileService) mFileRoot)
						.searchDataByTypeWithPaging(
								ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_SONG,
								pageInfo,
								searchTypeText,
								searchPagingListCompleteListener);
			} else {
			
				ILNetFolder netFolder = new ILNetFolder(mFileRoot.getCredentail(), "/");
				((ILNetFileService) mFileRoot).searchMusicWithPaging(pageInfo, netFolder, searchTypeText, searchPagingListCompleteListener);
			}

			
			
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mFooterView);
			}
		    searchPaging = false;
		}
	}

	/**
	 * Starts a fresh normal listing: it clears both lists, rebuilds the listeners and requests the
	 * page at index 0 behind a loading dialog.
	 */
	public void setLoadingData() throws ILInvalidArgumentException {
		
		LogUtils.printLog("testsongs", "Songs setLoadingData");
		
		mFileList.clear();
		mSaveAryList.clear();
		mCurrentMode = FragmentMusicAlbum.CurretnMode.NORMAL;

		setListener();

		MainActivity.setLoadingDialog(	mContext.getResources().getString(R.string.ILMessageTipLoading), false);

		ILItemNumInfo itemNumInfo = getItemNumInfo(0);
		mFileRoot.listMusicWithPage(itemNumInfo, onPagingListCompleteListener);
		
		if (mMusicSongsAdapter != null) {
			mMusicSongsAdapter.refresh();
		}
	}

	/**
	 * Pages use NUMBER_ITEMS_PAGE as their length, so local and network listings ask for different
	 * sizes.
	 */
	public ILItemNumInfo getItemNumInfo(int index) {
		ILItemNumInfo info = new ILItemNumInfo();
		info.request.startIndex = index;
		info.request.numberOfItems = NUMBER_ITEMS_PAGE;

		return info;
	}
	
	/**
	 * Search pages are 1-based; searchFileList starts at page 1. The size of 10 matches
	 * NUMBER_ITEMS_SEARCH used in onScroll.
	 */
	public static ILPagingInfo getPagingInfo(int page) {
		
		
		ILPagingInfo pageInfo = new ILPagingInfo();
		pageInfo.request.page = page;
		pageInfo.request.perPage = 10;
		return pageInfo;
	}

	

	/**
	 * An empty text ends a search and restores the saved full list without a request. Any other
	 * text starts a new search at page 1, and its results build up again in mSearchAryList. A null
	 * text throws at the equals call.
	 */
	public void searchFileList(String typeText,boolean searchFocus) {

		mSearchAryList.clear();
		mFileList.clear();

		if (searchFocus) {
			mCurrentMode = FragmentMusicAlbum.CurretnMode.SEARCH;
		} else {
			mCurrentMode = FragmentMusicAlbum.CurretnMode.NORMAL;
		}

		searchTypeText = typeText;
		
		if (typeText.equals("")) {
			
			// Restores from mSaveAryList, which searches never change.
			mFileList.addAll(mSaveAryList);

			if (mMusicSongsAdapter != null) {
				mMusicSongsAdapter.searchFileList(null, typeText);
			}
		} else {
			
			String inforMess = mContext.getResources().getString(R.string.ILMessageTipSearching);

			MainActivity.setLoadingDialog(inforMess, true);
			
			ILPagingInfo pageInfo = getPagingInfo(1);
			
			LogUtils.printApplauseLog("Music Search", FileRoot.getMusicPage() + " Music Search "+typeText);
			
			if (mFileRoot instanceof ILLocalFileService) {
				((ILLocalFileService) mFileRoot)
						.searchDataByTypeWithPaging(
								ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_SONG,
								pageInfo,
								typeText,
								searchPagingListCompleteListener);
			} else {
			
				ILNetFolder netFolder = new ILNetFolder(mFileRoot.getCredentail(), "/");
				((ILNetFileService) mFileRoot).searchMusicWithPaging(pageInfo, netFolder, searchTypeText, searchPagingListCompleteListener);
			}

		}

	}

	/**
	 * Swaps in a new adapter made from the context, handler and service only; this method passes
	 * no entries to it.
	 */
	public void refreshAdapter() throws ILInvalidArgumentException {
		mMusicSongsAdapter = new MusicSongsAdapter(mContext, mHandler, mFileRoot);
		
		if(mListView != null){
			mListView.setAdapter(mMusicSongsAdapter);
		}
		mMusicSongsAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		changePlayingIcon();
	}

	/**
	 * Finds the first entry whose path equals the player's BK_MUSIC_PATH and marks its index in
	 * the adapter. Local services compare getAbsolutePath_DA; network services compare
	 * getPathWithAuth. When nothing is playing, only the redraw runs.
	 */
	private void changePlayingIcon() {
		
		//set playing position for adapter
		if(ILPlayerMgr.getPlayingInfo()!=null && ILPlayerMgr.getPlayingInfo().getString("BK_MUSIC_PATH")!=null){
			String playingPath = ILPlayerMgr.getPlayingInfo()
					.getString("BK_MUSIC_PATH") ;
	
			for (int i=0;i<mFileList.size();i++) {
				if (mFileRoot instanceof ILLocalFileService) {
					if (playingPath
							.equals(mFileList.get(i).getAbsolutePath_DA())) {
	
						mMusicSongsAdapter.setPlayingPosition(i);
						break;
					}
				} else if (mFileRoot instanceof ILNetFileService) {
					// The cast assumes that entries of a network service are ILNetFile instances.
					if (playingPath.equals(((ILNetFile) mFileList.get(i))
							.getPathWithAuth())) {
	
						mMusicSongsAdapter.setPlayingPosition(i);
						break;
					}
				}
			}
		}
		
		if (mMusicSongsAdapter != null)
			mMusicSongsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void setRetainInstance(boolean retain) {
		super.setRetainInstance(retain);
		ToastMessage.showToastMessage(mContext, "setRetainInstance");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		changePlayingIcon();
		
		LogUtils.printLog("actionbar", "song onresume "+CurrentMode.currentMode);

		((MainActivity)getActivity()).changeActionBarHomeButton(true);
	}

	/**
	 * Removes deleted entries from both the shown list and the saved full list, so clearing a
	 * search later does not bring them back. Nothing happens for a null or empty list, or before
	 * the adapter exists.
	 */
	public void refreshAdapter(List<ILEntry> deleted) {
		if(mMusicSongsAdapter!=null&&mFileList!=null&&deleted!=null&&deleted.size()>0){
			mFileList.removeAll(deleted);
			mSaveAryList.removeAll(deleted);
			mMusicSongsAdapter.addData(mFileList);
			mMusicSongsAdapter.refresh();
			mMusicSongsAdapter.notifyDataSetChanged();
		}
	}

	public void selectAll() {
		mMusicSongsAdapter.selectAll();
	}
}
