/*
 * Shows the songs of one artist or album picked from a list, loading them page by page from
 * ILFileService and filling a header with album art, names, year, song count and total duration.
 * The constructor starts the first request at once, so results can arrive before any view exists.
 * The paging listener hands each page to fileHandler, which appends it to mFileList and redraws.
 * The scroll listener and pullMoreData share mStartIndexItem, mTotalNumItems and pagingComplete to
 * fetch later pages. The shuffle-all button starts AudioPlayerActivity with every song loaded so
 * far.
 */
package com.belvelix.ui.music;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.ILFileExtensionType;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentMusicArtistAlbumDetail extends Fragment {

	private ListView mListView;
	private TextView tvArtist, tvAlbum, tvDate, tvShuffleAll,tvSongs,tvDuration;
	private ILFileService mFileRoot;
	private Context mContext;
	private Handler mHandler;
	private int mPosition;
	private List<ILEntry> mDetailList;
	protected List<ILEntry> mFileList;
	private MusicArtistAlbumDetailAdapter mMusicArtistAlbumDetailAdapter;

	private ILFileService.OnPagingListCompleteListener onPagingListCompleteListener;
	private AbsListView.OnScrollListener onScrollListener;
	private boolean pagingComplete;
	protected int mStartIndexItem;
	/**
	 * Page size for every request; getItemNumInfo and each next-page index step by this amount.
	 */
	private int NUMBER_ITEMS_PAGE = 10;
	protected boolean shouldLoadData;
	protected int mTotalNumItems;
	private Handler fileHandler;
	private ILImageView imgAlbumIcon;
	private ILSearchField ILSearchType;
	protected long totalDuration;
	protected HashSet<String> albumHashSet;
	/**
	 * Copies the caller's list so that later changes to it do not move mPosition onto a different
	 * entry, then starts loading right away.
	 */
	public FragmentMusicArtistAlbumDetail(Context context,
			ILFileService rootfile, List<ILEntry> list, Handler handler,
			int position) {
		CurrentMode.currentMode = 10;
		mFileList = new ArrayList<ILEntry>();
		mDetailList = new ArrayList<ILEntry>();
		albumHashSet = new HashSet<String>();
		mHandler = handler;
		mContext = context;
		mDetailList.addAll(list);
		mPosition = position;
		mFileRoot = rootfile;
		setLoadingData();
		LogUtils.printLog("musicdetail", "constructor");
	}

	/**
	 * Restarts loading from index 0: it clears the loaded songs and the duration total, rebuilds
	 * the listeners, and requests the first page filtered by the selected entry's name. The search
	 * field follows the music page that is selected: 0 searches by artist, 1 by album. Any other
	 * value keeps the previous ILSearchType.
	 */
	public void setLoadingData() {
		CurrentMode.currentMode = 10;
		mFileList.clear();
		totalDuration = 0;
		LogUtils.printLog("musicdetail", "setLoadingData");
		MainActivity.setLoadingDialog(mContext.getResources().getString(
				R.string.ILMessageTipLoading), false);
		// Must run before listMusicBy, because that call is given onPagingListCompleteListener and
		// the page is later posted to fileHandler.
		setListener();
		if (MainActivity.mMusicCurrentPageSelected == 0)
			ILSearchType = ILSearchField.MUSIC_ARTIST;
		else if (MainActivity.mMusicCurrentPageSelected == 1)
			ILSearchType = ILSearchField.MUSIC_ALBUM;
		ILItemNumInfo itemNumInfo = getItemNumInfo(0);
		String extendedFilter = mDetailList.get(mPosition).getName();
		mFileRoot.listMusicBy(ILSearchType, extendedFilter, itemNumInfo,
				onPagingListCompleteListener);

		if (mMusicArtistAlbumDetailAdapter != null) {
			mMusicArtistAlbumDetailAdapter.refresh();
		}
	}

	public void setListener() {
		// Runs once per page request. On success it records the page start and the total count,
		// adds the page's durations to totalDuration, and passes the page to fileHandler so that
		// the list and views change in handleMessage. Either way it sets pagingComplete so another
		// page can be requested, and it closes the loading dialog.
		onPagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {
			@Override
			public void onComplete(ILItemNumInfo itemNumInfo,
					List<ILEntry> fileList, ILIError error) {
				if (error == null) {
					LogUtils.printLog(LogUtils.FragmentMusicArtistAlbumDetail,
							"onPagingListCompleteListener - start "
									+ itemNumInfo.request.startIndex
									+ " total : "
									+ itemNumInfo.response.totalNumberOfItems
									+ " size :" + fileList.size());
					
					mStartIndexItem = itemNumInfo.request.startIndex;
					mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
					
					LogUtils.printLog("onComplete", "musicDetail "+ mTotalNumItems);
					
					ToastMessage.showToastMessage(mContext,
							"total musicDetail " + mTotalNumItems);

					for(ILEntry entry:fileList){
						totalDuration+=entry.getMetaInfo().media_duration_long;
					}
					Message msg = new Message();
					msg.what = 0;
					msg.obj = fileList;
					fileHandler.sendMessage(msg);
					pagingComplete = true;

					// Requests the next page while few songs are loaded, so a short screen still
					// fills without scrolling. With 25 songs, a reply for start 0 asks for start
					// 10.
					if (mFileList.size() <= 10
							&& mFileList.size() < mTotalNumItems) {
						pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
					}
				} else {
					// Clearing the pending flag after an error lets a later scroll try again.
					// ILError messages appear in a warning dialog; any other error shows the
					// generic loading-failure text.
					pagingComplete = true;
					if (error instanceof ILError) {
						DialogFactory.showWarningDialog(mContext,
								error.toString());
					} else {
						DialogFactory.showErrorMessage(mContext.getResources()
								.getString(R.string.ILMessageTipLoadingFail),
								mContext);
					}
				}
				MainActivity.removeDialog();
			}
		};

		// A Handler built with no looper is bound to the thread that calls setListener, so the
		// list and header views are changed there.
		fileHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The new page is appended to the songs already loaded, and the whole
					// accumulated list is then handed to the adapter.
					List<ILEntry> fileList = new ArrayList<ILEntry>();
					fileList
							.addAll((List<ILEntry>) msg.obj);
					for (int i = 0; i < fileList.size(); i++) {
						mFileList.add(fileList.get(i));
					}
					if (mMusicArtistAlbumDetailAdapter != null) {
						mMusicArtistAlbumDetailAdapter.addData(mFileList);
						mMusicArtistAlbumDetailAdapter.notifyDataSetChanged();
					}

					// The header art and metadata come from the first loaded song. The null checks
					// on views matter because the first page can arrive before onCreateView.
					if (mFileList.size() > 0 && imgAlbumIcon != null)
						imgAlbumIcon.setImageFileByResolution(
								mFileList.get(0), 200, 200,
								R.drawable.music_album_l_bg,
								R.drawable.music_album_l_bg, null);

					// In artist mode the album line is filled from the first song, and in album
					// mode the artist line; onCreateView fills the other line with the selected
					// entry's name.
					if (ILSearchType == ILSearchField.MUSIC_ARTIST) {
						if (mFileList.size() > 0) {
							if (mFileList.get(0).getMetaInfo().music_album_name != null) {
								if (tvAlbum != null)
									tvAlbum.setText(mFileList.get(0)
											.getMetaInfo().music_album_name);
							}
						} else if (tvAlbum != null) {
							tvAlbum.setText(getResources().getString(
									R.string.ILMessageCodeUILayoutUnknownAlbum));
						}
					} else {
						if (mFileList.size() > 0) {
							if (mFileList.get(0).getMetaInfo().music_artist != null) {
								if (tvArtist != null)
									tvArtist.setText(mFileList.get(0)
											.getMetaInfo().music_artist);
							}
						} else if (tvArtist != null) {
							tvArtist.setText(getResources().getString(
									R.string.ILMessageCodeUILayoutUnknownArtist));
						}
					}
					if (mFileList.size() > 0) {
						if (mFileList.get(0).getMetaInfo().music_year != null) {
							if (tvDate != null)
								tvDate.setText(mFileList.get(0).getMetaInfo().music_year);
						}
					} else if (tvDate != null) {
						tvDate.setText("");
					}
					// Shows the server's total count rather than the number loaded so far.
					if (tvSongs != null)
						tvSongs.setText(mTotalNumItems + " "
								+ mContext.getResources().getString(R.string.ILMessageCodeUILayoutSongs));
					
					if(tvDuration != null)
						tvDuration.setText(ILUtil.convertSecondsToHMmSs(totalDuration));
					
					for(int i=0;i<mFileList.size();i++){
						LogUtils.printLog(
								LogUtils.FragmentMusicArtistAlbumDetail,
								"totalDuration list - " + mFileList.get(i).getMetaInfo().media_duration_long +" "+ mFileList.get(i).getMetaInfo().media_duration);
					}
					break;
				}
			}
		};

		onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetches the next page only after scrolling stops and onScroll has found that
				// songs remain unloaded.
				if (shouldLoadData && scrollState == SCROLL_STATE_IDLE) {
					try {
						pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
					} catch (ILInvalidArgumentException e) {
						e.printStackTrace();
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					LogUtils.printLog(LogUtils.FragmentMusicDetail,
							"SCROLL_STATE_TOUCH_SCROLL");
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Recomputed on every scroll callback: it is true only while fewer songs are
				// loaded than the reported total.
				shouldLoadData = false;

				LogUtils.printLog(LogUtils.FragmentMusicArtistAlbumDetail,
						"firstVisibleItem - " + firstVisibleItem
								+ " visibleItemCount - " + visibleItemCount
								+ " totalItemCount - " + totalItemCount);

				if (mFileList.size() < mTotalNumItems) {
					shouldLoadData = true;
				} else {
					shouldLoadData = false;
				}
			}
		};

	}

	/**
	 * Asks for the page at startIndex. Until onComplete resets pagingComplete, repeated calls do
	 * nothing. After a reply for start 10, the next request is for start 20.
	 */
	private void pullMoreData(int startIndex)
			throws ILInvalidArgumentException {
		LogUtils.printLog(LogUtils.FragmentMusicArtistAlbumDetail,
				"pullMoreData - " + startIndex);

		// Only request a new page if it is a different one and no other
		// request is still pending
		if (mStartIndexItem != startIndex && pagingComplete) {
			ILItemNumInfo itemNumInfo = getItemNumInfo(startIndex);
			mFileRoot.listMusicBy(ILSearchType, mDetailList.get(mPosition).getName(), itemNumInfo,
					onPagingListCompleteListener);
			pagingComplete = false;
		}
	}

	/**
	 * Builds a request for NUMBER_ITEMS_PAGE items from startIndex; for example, 20 covers items
	 * 20 to 29.
	 */
	public ILItemNumInfo getItemNumInfo(int startIndex) {
		ILItemNumInfo itemNumInfo = new ILItemNumInfo();
		itemNumInfo.request.startIndex = startIndex;
		itemNumInfo.request.numberOfItems = NUMBER_ITEMS_PAGE;
		return itemNumInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.music_artist_detail,
				container, false);
		
		tvArtist = (TextView) rootView.findViewById(R.id.tvartist);
		tvAlbum = (TextView) rootView.findViewById(R.id.tvalbum);
		tvDate = (TextView) rootView.findViewById(R.id.tvdate);
		tvSongs = (TextView) rootView.findViewById(R.id.tvSongs);
		tvDuration = (TextView) rootView.findViewById(R.id.tvduration);
		imgAlbumIcon = (ILImageView) rootView.findViewById(R.id.albumicon);
		tvShuffleAll = (TextView) rootView.findViewById(R.id.tvShuffleTxt);

		// The selected entry's name fills whichever header line matches the search type, either
		// artist or album.
		ILEntry entryMusic = mDetailList.get(mPosition);
		entryMusic.getMetaInfo();

		if (ILSearchType == ILSearchField.MUSIC_ARTIST) {
			if (entryMusic.getName() != null) {
				tvArtist.setText(entryMusic.getName());
			}
		} else {
			if (entryMusic.getName() != null) {
				tvAlbum.setText(entryMusic.getName());
			}
		}
		
		for(int i=0;i<mDetailList.size();i++){
			LogUtils.printLog(
					LogUtils.FragmentMusicArtistAlbumDetail,
					"totalDuration - " + mDetailList.get(i).getMetaInfo().media_duration_long);
		}
		
		mListView = (ListView) rootView.findViewById(R.id.listView1);
		// The adapter is still null when the view is first created; onActivityCreated creates it
		// and attaches it again.
		mListView.setAdapter(mMusicArtistAlbumDetailAdapter);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mListView.setOnScrollListener(onScrollListener);
		tvShuffleAll.setOnClickListener(shuffleAllListener);
		
		// Keeps an existing adapter when the view is rebuilt, so the selection and data it holds
		// are not lost.
		if (mMusicArtistAlbumDetailAdapter == null) {
			mMusicArtistAlbumDetailAdapter = new MusicArtistAlbumDetailAdapter(
					mContext, mHandler);
		}
		if (mListView != null) {
			mListView.setAdapter(mMusicArtistAlbumDetailAdapter);
		}
		mMusicArtistAlbumDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts playback only when the first loaded song is a music file. It passes the loaded list
	 * (only the pages fetched so far), start index 0 and the shuffle flag. The cast works because
	 * mFileList is always created as an ArrayList.
	 */
	private View.OnClickListener shuffleAllListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mFileList.size()>0){
				ILEntry entry = mFileList.get(0);
				if(ILUtil.getFileType(entry).equals(ILFileExtensionType.MUSIC)){
					MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		        	Intent intent = new Intent();
		        	Bundle bundle = new Bundle();
		        	bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath),(ArrayList) mFileList);
		        	bundle.putInt(mContext.getResources().getString(R.string.musicindex), 0);
					bundle.putBoolean(mContext.getResources().getString(R.string.musicShuffleAll), true);
		        	intent.putExtras(bundle);
		        	intent.setClass(mContext, AudioPlayerActivity.class);
		        	mContext.startActivity(intent);
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		
		super.onResume();

		LogUtils.printLog("actionbar", "detailonResume");
		((MainActivity) getActivity()).changeActionBarHomeButton(false);

	}
	
	/**
	 * Removes the given entries from the loaded songs and gives the rest to the adapter. A null
	 * list only refreshes the adapter and leaves the data unchanged.
	 */
	public void refreshAdapter(List<ILEntry> list) {

		LogUtils.printLog("refreshAdapter", "musicDetail "+ list);
		
		if (list != null) {
			mFileList.removeAll(list);
			mMusicArtistAlbumDetailAdapter.addData(mFileList);
		}
		mMusicArtistAlbumDetailAdapter.refresh();
		mMusicArtistAlbumDetailAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Requires the adapter, which is created in onActivityCreated.
	 */
	public void selectAll() {
		mMusicArtistAlbumDetailAdapter.selectAll();
	}
	
}
