/*
 * Shows a paged list of music genres from a local or network file service and fetches each genre's
 * songs, one genre at a time, to fill in song and album counts. setLoadingData installs the
 * callbacks through setListener and requests the first page. Each page callback appends to
 * mFileList and mSaveAryList, then posts message 0 to fileHandler, which updates the adapter and
 * starts the per-genre song chain when that chain is idle. The song callback advances mPosition
 * and requests the next genre until it has passed every genre held. Scrolling to rest loads
 * further pages, and searchFileList switches to paged search results, restoring the saved list
 * when the text is empty.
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
import java.util.HashSet;
import java.util.List;

public class FragmentMusicGenre extends Fragment {

	private Handler mHandler;
	private ILFileService mFileRoot = null;
	private Context mContext;
	private ArrayList<ILEntry> mFileList ;//The current section of data displayed
	protected ArrayList<ILEntry> mSearchAryList; // For search
	/**
	 * Every genre page loaded in normal mode, kept so that clearing the search text can refill
	 * mFileList without a new request.
	 */
	private ArrayList<ILEntry> mSaveAryList; 
	private ArrayList<String> genreNameAryList;
	protected HashSet<String> albumHashSet;
	protected ILSearchField ILSearchType;
	private MusicGenreAdapter mMusicGenreAdapter;
	private View mFooterView;
	
	private ListView mListView;
	protected int mSelection;

	/**
	 * shouldLoadData is recomputed on each onScroll and read when scrolling stops.
	 */
	protected boolean shouldLoadData, shouldRefresh;
	
	/**
	 * Page size for genre requests and for per-genre song requests; the constructor raises it to
	 * 3000 for the local service.
	 */
	private int NUMBER_ITEMS_PAGE = 10;

	private TextView mTVNoData;
	
	private String searchTypeText;
	/**
	 * Start index of the last genre page received; static, so every instance of this class shares
	 * it.
	 */
	protected static int mStartIndexItem ;
	protected int mTotalNumItems;
	protected int mTotalMusicNumItems;
	protected int mSearchTotalFiles;
	protected int mSearchCurrentPage;
	/**
	 * Index into mFileList of the genre whose songs are fetched next.
	 */
	private int mPosition;
	/**
	 * Both start false, so no further page or search page is requested until the first callback of
	 * that kind arrives; each is cleared while a request is pending.
	 */
	protected boolean pagingComplete, searchPaging;
	protected FragmentMusicAlbum.CurretnMode mCurrentMode;
	
	private static final int NUMBER_ITEMS_SEARCH = 10; // for search
	
	public FragmentMusicGenre(Context context, Handler handler, ILFileService fileRoot) throws ILInvalidArgumentException{
		
		LogUtils.printLog("actionbar", "FragmentMusicGenre " + CurrentMode.currentMode);
		CurrentMode.currentMode = 9;
		
		mHandler = handler;
		mFileRoot = fileRoot;
		mContext = context;
		
		mFileList = new ArrayList<ILEntry>();
		mSearchAryList = new ArrayList<ILEntry>(); // For search
		mSaveAryList = new ArrayList<ILEntry>();
		genreNameAryList = new ArrayList<String>();
		albumHashSet = new HashSet<String>();
		ILSearchType = ILSearchField.MUSIC_GENRE;
		if(mFileRoot instanceof ILLocalFileService){
			 NUMBER_ITEMS_PAGE = 3000;
		 }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.music_artist_album_genre, container,
				false);
		
		mListView = (ListView) rootView
				.findViewById(R.id.musiclistview);
		
		mTVNoData  = (TextView) rootView.findViewById(R.id.nodata);

		// Inflated without a parent and hidden; pullMoreData and pullMoreSearchData attach it to
		// the list when the first extra page is requested.
		mFooterView = inflater.inflate(R.layout.footview, null);
		
		mFooterView.setVisibility(View.GONE);

		// The adapter is still null on first creation; onActivityCreated sets it again once it
		// exists.
		mListView.setAdapter(mMusicGenreAdapter);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Reuses an existing adapter when the view is recreated, so its data is kept.
		if(mMusicGenreAdapter == null){
			mMusicGenreAdapter = new MusicGenreAdapter(mContext, mHandler, mFileRoot);
		}
		
		if(mListView != null){
			mListView.setAdapter(mMusicGenreAdapter);
		}
		
	}
	
	/**
	 * Builds all three callbacks and the scroll listener, so it must run before any request;
	 * setLoadingData calls it each time, replacing the previous callback objects.
	 */
	private void setListener(){
		pagingCompleteListener = new ILFileService.OnPagingListCompleteListener(){
			@Override
			public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
				if(error == null){
					mStartIndexItem = itemNumInfo.request.startIndex;
                    mTotalNumItems = itemNumInfo.response.totalNumberOfItems;

					if(fileList.size() > 0){
						LogUtils.printLog("onComplete", "musicGenre " + mTotalNumItems + fileList.get(0).getName());
					}

					ToastMessage.showToastMessage(mContext, "total musicGenre " + mTotalNumItems);

					// The per-genre chain is idle when it has already passed every genre held so far.
					boolean genreChainIdle = mPosition >= mFileList.size();

					for(int i = 0;i<fileList.size();i++){
						mFileList.add(fileList.get(i));
						mSaveAryList.add(fileList.get(i));
					}

					Message msg = new Message();
					msg.what = 0;
					// arg1 of 1 tells fileHandler to start the song chain. For example, if
					// mPosition is 10 and the list held 10 genres before this page, the chain is
					// idle and restarts at genre 10.
					msg.arg1 = genreChainIdle ? 1 : 0;
					fileHandler.sendMessage(msg);

					pagingComplete = true;

					// While the list is still short and more items exist, fetch the next page right away.
					if(mFileList.size() <= NUMBER_ITEMS_SEARCH && (mFileList.size() < mTotalNumItems)){
						// With pages of 10 and a total of 25, the first page gives 10 items; 10 <=
						// 10, so index 10 is requested. After that the list holds 20 and later
						// pages wait for scrolling.
						pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
					}

				}
				else{
					pagingComplete = true;
					if(error instanceof ILError){
						DialogFactory.showWarningDialog(mContext, error.toString());
					}
					else {
						DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
					}
				}
				// The loading dialog is closed on success and on failure.
				MainActivity.removeDialog();
				if(mFooterView != null){
					mFooterView.setVisibility(View.GONE);
				}
			}
		};
		
		listMusicCompleteListener = new ILFileService.OnPagingListCompleteListener(){
			@Override
			public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
				// Drops results sent to a callback that a later setListener call has replaced.
				if(this != listMusicCompleteListener){
					return;
				}
				if(error == null){
					mTotalMusicNumItems = itemNumInfo.response.totalNumberOfItems;
					// Counts distinct album names within this one page of songs only.
					albumHashSet.clear();
					// Stays empty if fileList is empty. With a local root from
					// FileRoot.getFileRoot() it takes the genre of the last song; otherwise it
					// takes the name from the latest listMusicInfo call.
					String genreName = "";

					for(int i = 0;i<fileList.size();i++){
						albumHashSet.add(fileList.get(i).getMetaInfo().music_album_name);
						
						if(FileRoot.getFileRoot() instanceof ILLocalFileService){
							genreName = fileList.get(i).getMetaInfo().music_genre;
						}else{
							genreName = mGenreName;
						}
					}
					
					// Advancing before the next request means each genre is requested once, in
					// list order. On error mPosition stays put and no further genre is requested.
					mPosition ++;
					mMusicGenreAdapter.setSongAlbumsCountData(genreName, mTotalMusicNumItems, albumHashSet.size());

					mMusicGenreAdapter.setGenreSongs(fileList, genreName);

					LogUtils.printLog("genre", "Genre  " + genreName + " " + mTotalMusicNumItems + " position " +mPosition + " size " +  mFileList.size());
					if (mPosition < mFileList.size()){
						listMusicInfo(mFileList.get(mPosition).getName());
					}

				}
				else{
					if(error instanceof ILError){
						DialogFactory.showWarningDialog(mContext, error.toString());
					}
				}
			}
		};
		
		if(mListView != null){
			mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(shouldLoadData){
						if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							if(mCurrentMode == FragmentMusicAlbum.CurretnMode.SEARCH){
								pullMoreSearchData(mSearchCurrentPage+1);
							}
							else{
								pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
							}
						}
					}

					if(shouldLoadData){
						mFooterView.setVisibility(View.VISIBLE);
					}else{
						mFooterView.setVisibility(View.GONE);
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					shouldLoadData = false;

					LogUtils.printLog(LogUtils.FragmentMusicSongs, "firstVisibleItem - " + firstVisibleItem + " visibleItemCount - " + visibleItemCount + " totalItemCount - "
							+ totalItemCount);

					// Load more only while fewer items are shown than the reported total.
					if(mCurrentMode == FragmentMusicAlbum.CurretnMode.SEARCH){
						// On page 2 with 25 results, 2*10=20 < 25, so page 3 may load; on page 3,
						// 30 >= 25 stops it.
						if(mSearchCurrentPage * NUMBER_ITEMS_SEARCH < mSearchTotalFiles){
							shouldLoadData = true;
						}
						else{
							shouldLoadData = false;
						}
					}
					else{
						if(mFileList.size() < mTotalNumItems){	
							shouldLoadData = true;
						}
						else{
							shouldLoadData = false;
						}
					}
				}
			});
		}
		
		searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener(){

			@Override
			public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> fileList,
					ILIError error) {
				if(error == null){
					mSearchTotalFiles = pagingInfo.response.totalFiles;
					mSearchCurrentPage = pagingInfo.response.currentPage;
					LogUtils.printLog("search ", "musicGenre " + mSearchTotalFiles);

					ToastMessage.showToastMessage(mContext, "search total musicGenre " + mSearchTotalFiles);

					// Results go into both mSearchAryList and mFileList.
					for(ILEntry entry: fileList){
						mSearchAryList.add(entry);
						mFileList.add(entry);
					}

					mMusicGenreAdapter.searchFileList(mSearchAryList, searchTypeText);
					Log.e(LogUtils.FragmentListPhoto, "searchFileList= " + mSearchAryList.size());
				}
				else{
					if(error instanceof ILError){
						DialogFactory.showWarningDialog(mContext, error.toString());
					}
					else {
						DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
					}
				}
				// Set even on failure, so a later scroll can retry.
				searchPaging = true;
				MainActivity.removeDialog();
				if(mFooterView != null){
					mFooterView.setVisibility(View.GONE);
				}
			}

		};

	}
	
	private ILFileService.OnPagingListCompleteListener pagingCompleteListener;
	
	private ILFileService.OnPagingListCompleteListener listMusicCompleteListener;

	private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener;
	
	/**
	 * Message 0 shows or hides the no-data text, resumes the per-genre song fetch at mPosition
	 * when it is idle and hands the whole list to the adapter.
	 */
	private Handler fileHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			if(msg.what == 0){
				
				if(mFileList.size() == 0){
					if(mTVNoData != null){
						mTVNoData.setVisibility(View.VISIBLE);
					}
				}else{
					if(mTVNoData != null){
						mTVNoData.setVisibility(View.GONE);
					}
				}

				if(msg.arg1 == 1 && mPosition < mFileList.size()){
					listMusicInfo(mFileList.get(mPosition).getName());
				}
				
				// The adapter receives the whole list each time, not only the new page.
				mMusicGenreAdapter.addData(mFileList);
				mMusicGenreAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private void pullMoreData(int startIndexItem) throws ILInvalidArgumentException{
		// The index check skips a repeat of the page already received, and pagingComplete blocks a
		// new request while one is pending. For example, after the page at 0 arrives, several idle
		// scrolls call with 10 and only the first sends a request.
		if(startIndexItem != mStartIndexItem && pagingComplete){
			ILItemNumInfo itemNumInfo = getItemNumInfo(startIndexItem);
			mFileRoot.listMusicGenreWithPage(itemNumInfo, pagingCompleteListener); 

			// Adds the footer once; the completion callbacks only hide it.
			if(mListView.getFooterViewsCount() == 0){
				mListView.addFooterView(mFooterView);
			}
			pagingComplete = false;
		}
		
	}
	
	protected void pullMoreSearchData(int page) {

		// Same guards as pullMoreData, keyed on page numbers instead of start indexes.
		if(mSearchCurrentPage != page && searchPaging){
			
			ILPagingInfo pageInfo = getPagingInfo(page);
			if(mFileRoot instanceof ILLocalFileService){
				((ILLocalFileService)mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_GENRE, pageInfo, searchTypeText, searchPagingListCompleteListener);	
			}else{
				// Network searches start from the root folder path "/".
				ILNetFolder mNetCurrentFolder = new ILNetFolder(mFileRoot.getCredentail(), "/");
				((ILNetFileService)mFileRoot).searchMusicWithPaging(pageInfo, mNetCurrentFolder, searchTypeText, searchPagingListCompleteListener);	
			}
			
			if(mListView.getFooterViewsCount() == 0){
				mListView.addFooterView(mFooterView);
			}
			
			searchPaging = false;
		}
	}
	
	public void setLoadingData() throws ILInvalidArgumentException{

		LogUtils.printLog(LogUtils.FragmentMusicGenre, "setLoadingdata  -  " + mFileList.size());
		if(mFileList != null){
			mFileList.clear();
		}
		mSaveAryList.clear();
		// Restarts the per-genre chain at the first genre of the fresh list.
		mPosition = 0;

		mCurrentMode = FragmentMusicAlbum.CurretnMode.NORMAL;
		setListener();

		// The page callback dismisses this dialog through MainActivity.removeDialog.
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		ILItemNumInfo iteminfo = getItemNumInfo(0);
		mFileRoot.listMusicGenreWithPage(iteminfo, pagingCompleteListener);
		
	    if (mMusicGenreAdapter != null){
	    		mMusicGenreAdapter.refresh();
	    }
	}
	
	/**
	 * Requests NUMBER_ITEMS_PAGE items starting at index; listMusicInfo uses the same size for
	 * songs per genre.
	 */
	public ILItemNumInfo getItemNumInfo(int index){
		ILItemNumInfo itemNumInfo;
		itemNumInfo = new ILItemNumInfo();
		itemNumInfo.request.startIndex = index;

		itemNumInfo.request.numberOfItems = NUMBER_ITEMS_PAGE;

		return itemNumInfo;
		
	}
	
	/**
	 * Static because it depends only on the search page-size constant.
	 */
	public static ILPagingInfo getPagingInfo(int page){
		ILPagingInfo pageInfo = new ILPagingInfo();
		
		pageInfo.request.page = page;

		pageInfo.request.perPage = NUMBER_ITEMS_SEARCH;

		return pageInfo;
	}
	
	public void searchFileList(String typeText, boolean searchFocus) {
		
		// Both lists are cleared whatever the text, so new results never mix with earlier ones.
		mSearchAryList.clear();
		mFileList.clear();
		
		if(searchFocus)
		mCurrentMode = FragmentMusicAlbum.CurretnMode.SEARCH;
		else
	    mCurrentMode = FragmentMusicAlbum.CurretnMode.NORMAL;	
		searchTypeText = typeText;
		if(typeText.equals("")){
			// Restores the normal list from mSaveAryList, and passing null ends the adapter's
			// search view.
			mFileList.addAll(mSaveAryList);
			if(mMusicGenreAdapter != null){
				mMusicGenreAdapter.searchFileList(null, typeText);
			}
		}
		else{
			MainActivity.setLoadingDialog(mContext.getResources()
					.getString(R.string.ILMessageTipSearching), true);

			LogUtils.printApplauseLog("Music Search" , FileRoot.getMusicPage() + " Music Search " + typeText);
			// A new search always starts at page 1; pullMoreSearchData fetches later pages.
			ILPagingInfo pageInfo = getPagingInfo(1);
			
			if(mFileRoot instanceof ILLocalFileService){
				 ((ILLocalFileService)mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_GENRE, pageInfo, typeText, searchPagingListCompleteListener);
			}else{
				ILNetFolder mNetCurrentFolder = new ILNetFolder(mFileRoot.getCredentail(), "/");
				((ILNetFileService)mFileRoot).searchMusicWithPaging(pageInfo, mNetCurrentFolder, searchTypeText, searchPagingListCompleteListener);	
			}
		}
	}

	private String mGenreName = "";
	private void listMusicInfo(String music_genre){

		LogUtils.printLog("genre", "listMusicInfo " + music_genre);
		// Kept for the song callback, which uses it as the genre name for network services.
		mGenreName = music_genre;
		ILItemNumInfo iteminfo = getItemNumInfo(0);
		// Records every requested genre name; this class never clears it.
		genreNameAryList.add(music_genre);
		
		try {
			mFileRoot.listMusicBy(ILSearchType, music_genre, iteminfo, listMusicCompleteListener);
		} catch (ILInvalidArgumentException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Removes deleted entries, matched by equals, from both the shown and the saved lists, then
	 * hands the adapter the rest; null or empty input changes nothing.
	 */
	public void refreshAdapter(List<ILEntry> deleted){
		if(mMusicGenreAdapter != null && mFileList != null){
			if(deleted != null && deleted.size() > 0){
				mFileList.removeAll(deleted);
				mSaveAryList.removeAll(deleted);
				mMusicGenreAdapter.addData(mFileList);
				mMusicGenreAdapter.refresh();
				mMusicGenreAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		LogUtils.printLog(LogUtils.FragmentMusicGenre, "onResume");
		((MainActivity)getActivity()).changeActionBarHomeButton(true);
	}

	/**
	 * Requires onActivityCreated to have run first, since the adapter is created there.
	 */
	public void selectAll() {
		mMusicGenreAdapter.selectAll();
	}

}
