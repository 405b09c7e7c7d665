/*
 * Backs a list of music artists, one row per ILEntry, and tracks which rows are checked so that
 * the songs of checked artists can be gathered for the action bar. getView binds rows from
 * mFileList, using the counts and album icons supplied by addData, setSongAlbumsCountData and
 * setAlbumIcon. The mode string chooses between artist counts and search-result metadata. Checking
 * a row pages through that artist's songs with ILFileService.listMusicBy, ten per request, adding
 * them to or removing them from mSelectedFileList. The result goes to the owning Handler as
 * message 38 when songs are selected or 9 when none are, with the same value written to
 * CurrentMode.currentMode. selectAll chains the same paging over every artist by advancing
 * mSelectPosition after each artist finishes.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageTask;
import com.belvelix.component.imageview.ILImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicArtistAdapter extends BaseAdapter {

	protected static final String TAG = MusicArtistAdapter.class.getName();
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater inflater=null;
	private List<ILEntry> mFileList ;
	private List<ILEntry> mSelectedFileList;
	/**
	 * Only "NORMAL" and "SEARCH" are handled in getView and in row clicks; any other string leaves
	 * the thumbnail and count text of a recycled row as they were and sends no click action.
	 */
	private String mCurrentMode = "NORMAL";
	/**
	 * Both count maps are keyed by artist name and are only ever added to, so a name passed again
	 * overwrites its earlier counts.
	 */
	private LinkedHashMap<String, Integer> mSongsCountMap;
	private LinkedHashMap<String, Integer> mAlbumCountMap;
	/**
	 * Maps row position to checked state. addData only adds keys that are missing, so checks
	 * survive a reload of the list.
	 */
	private LinkedHashMap<Integer,Boolean> mCheckPosition;
	/**
	 * One flag per row, set true once that row's thumbnail finishes loading; getView uses it to
	 * show or hide the border image.
	 */
	private List<Boolean> ThumbHasBorder;
	/**
	 * Unfiltered copy of the last addData list, restored by searchFileList when the search text is
	 * empty.
	 */
	private ArrayList<ILEntry> mSaveFileList;
	private ArrayList<ILEntry> mAlbumAryList; 
	private static final int NUMBER_ITEMS_PAGE  = 10;
    private ILFileService   mFileRoot;
	/**
	 * Holds the last index of the previous addData list; the next addData marks rows from that
	 * index onward as unselected in isSelectedLinkHashMap.
	 */
	private int mStartIndexSize;
	/**
	 * Start index of the next page to request, recomputed in each paging callback before the
	 * recursive call reads it.
	 */
	private int mStartIndexItem;
	/**
	 * Row whose artist is being paged; the one-argument list and delete methods read that artist's
	 * name from mFileList at this index.
	 */
	private int mSelectPosition;
	/**
	 * True while selectAll is chaining over artists. A user checkbox change clears it, which stops
	 * the chain in refreshActionbar.
	 */
	private boolean mSelectAll;
	private boolean nonSelected;
	private LinkedHashMap<Integer, Boolean> isSelectedLinkHashMap;
	/**
	 * Static, so it is shared by every instance; each constructor call sets it to MUSIC_ARTIST
	 * before any listMusicBy request uses it.
	 */
	private static ILSearchField ILSearchType = null;
	private FragmentMusicArtist.MusicArtistFragmentListener mMusicArtistCallBack;
	
	public MusicArtistAdapter(Context context,Handler handler,ILFileService fileRoot){
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mContext = context;
		mFileRoot = fileRoot;
		ILSearchType = ILSearchField.MUSIC_ARTIST;
		mFileList = new ArrayList<ILEntry>();
		mSelectedFileList = new ArrayList<ILEntry>();
		mSaveFileList = new ArrayList<ILEntry>();
		mSongsCountMap = new LinkedHashMap<String, Integer>();
		mAlbumCountMap = new LinkedHashMap<String, Integer>();
		mCheckPosition = new LinkedHashMap<Integer, Boolean>();
		ThumbHasBorder = new ArrayList<Boolean>();
		mAlbumAryList = new ArrayList<ILEntry>();
		isSelectedLinkHashMap = new LinkedHashMap<Integer, Boolean>();
	}
	
	private class OnLongClick implements View.OnLongClickListener{
		
		OnLongClick(int position){ 
			
		}
		
		@Override
		public boolean onLongClick(View v) {
			
			notifyDataSetChanged();
			return false;
		} 
	}

	/**
	 * getView installs this listener before calling setChecked, so binding a row can also reach
	 * it. Only a shown box starts or undoes the paging of its artist's songs.
	 */
	private class OnCheckChangedListener implements CompoundButton.OnCheckedChangeListener{

		int mPosition;
		
		private OnCheckChangedListener(int position){
			mPosition = position;
		}
		
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			
			final Message msg = new Message();
			msg.what = 38;
			nonSelected = false;
			if(buttonView.isShown()){
				mSelectAll = false;
				if (isChecked) { 
					mSelectPosition = mPosition;
					buttonView.setChecked(true);
					buttonView.setSelected(true);
					listSingleMusicInfo(0);
					isSelectedLinkHashMap.put(mSelectPosition, isChecked);
				}else {
					mSelectPosition = mPosition;
					deleteListSingleMusicInfo(0);
					buttonView.setChecked(false);
					buttonView.setSelected(false);
					isSelectedLinkHashMap.put(mSelectPosition, isChecked);
				}
				
				mCheckPosition.put(mPosition, isChecked);
				
			}
			// Redraws whether or not the box was shown, so the visible state follows
			// mCheckPosition.
			notifyDataSetChanged();
		}
	}
	
	public static class ViewHolder{
		public ILImageView photoThumb;
		public RelativeLayout rightLayout;
		public TextView musicName;
		public TextView albumCount;
		public TextView songCount;
		public CheckBox checkBox;
		public ImageView photoThumbBorder;
	}
	
	@Override
	public int getCount() {
		return mFileList.size();
	}

	/**
	 * Returns the position itself, not the entry; callers that need the ILEntry must index
	 * mFileList.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		// A new row inflates the layout once and caches its views in a ViewHolder tag; recycled
		// rows reuse that holder.
		if(vi == null){
			vi = inflater.inflate(R.layout.music_listview_items, null);
			holder = new ViewHolder(); 
			holder.photoThumb = (ILImageView) vi.findViewById(R.id.image);
			holder.rightLayout = (RelativeLayout)vi.findViewById(R.id.rightlayout);
			holder.musicName = (TextView)vi.findViewById(R.id.tvtitle);
			holder.albumCount = (TextView) vi.findViewById(R.id.albumcount);
			holder.songCount = (TextView) vi.findViewById(R.id.songcount);
			holder.checkBox = (CheckBox) vi.findViewById(R.id.checkImage);
			holder.photoThumbBorder =(ImageView)vi.findViewById(R.id.imageBorder);
			vi.setTag(holder);
		}else{
			holder = (ViewHolder) vi.getTag();
		}
		
		final int mPosition = position;
		
		if(position < mFileList.size()){
			
			final ILEntry musicEntry = mFileList.get(position);
			if(mCurrentMode.equals("NORMAL")){
				// In NORMAL mode the thumbnail comes from the album entry that setAlbumIcon stored
				// at the same position; rows without one keep whatever the recycled view showed.
				if(position< mAlbumAryList.size() && mAlbumAryList.get(position) != null){
					ILEntry albumEntry = mAlbumAryList.get(position); 
					holder.photoThumb.setImageFileByResolution(albumEntry, 180,180,R.drawable.music_list_default, R.drawable.music_list_default, new ILImageTask.OnCompleteListener() {
						
						@Override
						public void onComplete(boolean sucess) {
							if(sucess){
								ThumbHasBorder.set(mPosition, true);
								notifyDataSetChanged();
							}
						}
					});
				}
				
				// Counts are keyed by artist name, as stored by setSongAlbumsCountData; rows
				// without counts are cleared, so a recycled view does not keep its earlier text.
				if(mSongsCountMap.get(musicEntry.getName()) != null){
					int songsCount = mSongsCountMap.get(musicEntry.getName());
					holder.songCount.setText(songsCount + " " + mContext.getResources().getString(R.string.ILMessageCodeUILayoutSongs));
				}else {
					holder.songCount.setText("");
				}
				if(mAlbumCountMap.get(musicEntry.getName()) != null){
					int albumCount = mAlbumCountMap.get(musicEntry.getName());
					holder.albumCount.setText(albumCount + " " + mContext.getResources().getString(R.string.ILMessageCodeUILayoutAlbums));
				}else {
					holder.albumCount.setText("");
				}
				
			}else if(mCurrentMode.equals("SEARCH")){
				
				holder.photoThumb.setImageFileByResolution(musicEntry, 180,180,R.drawable.music_list_default, R.drawable.music_list_default, new ILImageTask.OnCompleteListener() {
					
					@Override
					public void onComplete(boolean sucess) {
						if(sucess){
							// Search results can outnumber the flags created by addData, so the
							// list is padded with false up to this position before the set.
							while(ThumbHasBorder.size() <= mPosition){
								ThumbHasBorder.add(false);
							}
							ThumbHasBorder.set(mPosition, true);
							notifyDataSetChanged();
						}
					}
				});
				
				// In search mode the rows are songs, so the two text lines show artist and album
				// names instead of counts, with unknown placeholders for null or empty values.
				if(musicEntry.getMetaInfo().music_artist != null && !musicEntry.getMetaInfo().music_artist.isEmpty()){
					holder.songCount.setText(musicEntry.getMetaInfo().music_artist);
				}else {
					holder.songCount.setText(mContext.getResources().getString(R.string.ILMessageCodeUILayoutUnknownArtist));
				}
				
				if(musicEntry.getMetaInfo().music_album_name != null && !musicEntry.getMetaInfo().music_album_name.isEmpty()){
					holder.albumCount.setText(musicEntry.getMetaInfo().music_album_name);
				}else {
					holder.albumCount.setText(mContext.getResources().getString(R.string.ILMessageCodeUILayoutUnknownAlbum));
				}
				
			}
			
			if(musicEntry.getName() != null){
				holder.musicName.setText(musicEntry.getName());
			}
		}
		
		// The border is only changed when a flag exists for this row; otherwise the recycled view
		// keeps its earlier visibility.
		if(mPosition< ThumbHasBorder.size()){
			if(ThumbHasBorder.get(mPosition)){
				holder.photoThumbBorder.setVisibility(View.VISIBLE);
			}else {
				holder.photoThumbBorder.setVisibility(View.INVISIBLE);
			}
		}
		
		holder.musicName.setSingleLine();
		holder.musicName.setEllipsize(TextUtils.TruncateAt.END); 
		// New listeners are created on every bind, capturing the current position, so a recycled
		// view acts on its new row.
		vi.setOnLongClickListener(new OnLongClick(position));
		holder.rightLayout.setOnClickListener(new OnItemClickListener(position));
		holder.checkBox.setOnCheckedChangeListener(new OnCheckChangedListener(position));
		
		if(mCheckPosition.size( ) > position){
			if(mCheckPosition.get(position)){
				holder.checkBox.setChecked(true);
				holder.checkBox.setSelected(true);
			}else{
				holder.checkBox.setChecked(false);
				holder.checkBox.setSelected(false);
			}
		}
		
		return vi;
	}
	
	
	private class OnItemClickListener implements View.OnClickListener{

		private int mPosition;
		
		OnItemClickListener(int position){
			mPosition = position;
		}
		
		@Override
		public void onClick(View v) {
			// NORMAL mode sends message 10 with the whole list and the tapped row in arg2 for the
			// handler to act on; any other mode plays the tapped song directly.
			if(mCurrentMode.equals("NORMAL")){
				CurrentMode.currentMode = 10;
				Message msg = new Message();
				msg.what = 10;
				msg.obj = mFileList;
				msg.arg2 = mPosition;
				mHandler.sendMessage(msg);
				notifyDataSetChanged();
			}else{
				startPlayMusic(mPosition);
			}
		}
		
	}

	/**
	 * Shows the loading dialog, then opens AudioPlayerActivity with all of mFileList and the start
	 * index under keys taken from string resources. The ArrayList cast holds because mFileList is
	 * only ever the ArrayList created in the constructor.
	 */
	private void startPlayMusic(int position) {
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath), (ArrayList) mFileList);
		bundle.putInt(mContext.getResources().getString(R.string.musicindex), position);
		intent.putExtras(bundle);
		intent.setClass(mContext, AudioPlayerActivity.class);
		mContext.startActivity(intent);
	}
	
	private void listSingleMusicInfo(final int startIndex){
		listSingleMusicInfo(startIndex, mFileList.get(mSelectPosition).getName());
	}
	
	private void listSingleMusicInfo(final int startIndex, final String artistName){
		LogUtils.printLog("actionbar", "listSingleMusicInfoArtist "+CurrentMode.currentMode);
		
		// Each request asks for NUMBER_ITEMS_PAGE items starting at startIndex.
		final ILItemNumInfo info = MusicArtistAdapter.getItemNumInfo(startIndex);
		try {
			mFileRoot.listMusicBy(ILSearchType,artistName, info, new ILFileService.OnPagingListCompleteListener() {
				
				@Override
				public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
					// The next start is the request start plus the count the response reports; for
					// example, start 0 with 10 reported gives 10 for the next page.
					mStartIndexItem = itemNumInfo.request.startIndex + itemNumInfo.response.totalNumberOfChildren;
					
					if(fileList != null && fileList.size() > 0){
						for (ILEntry entry : fileList) {
							mSelectedFileList.add(entry);
						}
						LogUtils.printLog(TAG,"mSelectedFileList "+mSelectedFileList.size() );
						// Recurses with the same artist name, so every page of this one artist is
						// collected before the action bar is refreshed.
						listSingleMusicInfo(mStartIndexItem, artistName);
						
					}else{
						
						// After the last page, checkStatus ends true only when the map has entries
						// and none of them is checked; in that case the collected selection is
						// emptied.
						boolean checkStatus = false;
						for (int i = 0; i < mCheckPosition.size(); i++) {
							if(mCheckPosition.get(i)){
								checkStatus = false;
								break;
							}else {
								checkStatus = true;
							}
						}
						if(checkStatus){
							mSelectedFileList.clear();
						}
						
						// The result is posted to newHandler, so refreshActionbar runs from that
						// handler's message queue rather than inside the listMusicBy callback.
						newHandler.sendEmptyMessage(0);
						
					}
				}
			});
		} catch (ILInvalidArgumentException e) {
			e.printStackTrace();
		}
	}
	 
	private void deleteListSingleMusicInfo(final int startIndex){
		deleteListSingleMusicInfo(startIndex, mFileList.get(mSelectPosition).getName());
	}
	
	private void deleteListSingleMusicInfo(final int startIndex, final String artistName){
		final ILItemNumInfo info = MusicArtistAdapter.getItemNumInfo(startIndex);
		try {
			mFileRoot.listMusicBy(ILSearchType,artistName, info, new ILFileService.OnPagingListCompleteListener() {
				
				@Override
				public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
					// The delete path advances by a fixed 10, the page size, so the starts run 0,
					// 10, 20 until a page comes back empty or null.
					mStartIndexItem = itemNumInfo.request.startIndex + 10;
					LogUtils.printLog(LogUtils.MusicArtistAdapter,"selectSize " +mSelectedFileList.size());
					if(fileList != null && fileList.size() > 0){
						for (ILEntry entry : fileList) {
							// The selection is scanned backward so that removing an entry does not
							// skip the one after it; entries are matched by name.
							for (int i = mSelectedFileList.size() - 1; i >= 0; i--) {
								if(mSelectedFileList.get(i).getName().equals(entry.getName())){
									mSelectedFileList.remove(i);
								}
							}
						}
					}
					
					// When paging ends, the result is sent directly: 38 with the list if any songs
					// remain selected, otherwise 9.
					if(fileList != null && fileList.size() > 0){ 
						deleteListSingleMusicInfo(mStartIndexItem, artistName);
						
					}else{
						
					Message msg = new Message();
						if(mSelectedFileList.size() > 0){
							msg.what = 38;
							msg.obj = mSelectedFileList;
							CurrentMode.currentMode = 38;
						}else {
							msg.what = 9;
							CurrentMode.currentMode = 9;
							msg.obj = mSelectedFileList;
						}
						mHandler.sendMessage(msg);
					}
				}
			});
		}catch (ILInvalidArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a one-page request; for example, start 20 asks for items 20 to 29.
	 */
	public static ILItemNumInfo getItemNumInfo(int start) {
		ILItemNumInfo info = new ILItemNumInfo();
		info.request.startIndex = start;
		info.request.numberOfItems = NUMBER_ITEMS_PAGE;
		return info;
	}
	/**
	 * Replaces both the shown list and the saved copy with fileList. Check keys are only added
	 * when absent, so an existing key keeps its state.
	 */
	public void addData(final List<ILEntry> fileList){
		mFileList.clear();
		mSaveFileList.clear();
		for (int i = 0; i < fileList.size(); i++) {
			mFileList.add(fileList.get(i));
			mSaveFileList.add(fileList.get(i));
			if(mCheckPosition.get(i) == null){
				mCheckPosition.put(i, false);
			}
		}
		// Border flags grow to match the list but never shrink when a shorter list arrives.
		int size = mFileList.size() - ThumbHasBorder.size();
		for (int i = 0; i < size; i++) {
			ThumbHasBorder.add(false);
		}
		for ( int i = mStartIndexSize; i < mFileList.size(); i++) {
			isSelectedLinkHashMap.put(i, false);
		}
		LogUtils.printLog(LogUtils.FragmentMusicArtist, "onPagingListCompleteListener - addData2 "+mFileList.size());
		// For example, a list of 25 entries leaves 24 here.
		mStartIndexSize = fileList.size() - 1;
		notifyDataSetChanged(); 
	}
	
	/**
	 * Empty search text restores the saved list and ignores fileList; any other text shows
	 * fileList as given.
	 */
	public void searchFileList(List<ILEntry> fileList, String typeText){
		mFileList.clear();
		if(typeText.equals("")){
			mFileList.addAll(mSaveFileList);
		}else {
			for (ILEntry entry : fileList) {
				mFileList.add(entry);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Stores both counts under the artist name that getView looks up, then redraws.
	 */
	public void setSongAlbumsCountData(String music_artist, int songCounts, int albumCounts){
		LogUtils.printLog("songCount", "songCount "+songCounts+" albumCounts "+albumCounts);
		mSongsCountMap.put(music_artist, songCounts);
		mAlbumCountMap.put(music_artist, albumCounts);
		notifyDataSetChanged();
	}
	
	public void refresh(){
		clearCheckStatus();
	}
	/**
	 * Resets every key from 0 to size - 1 to false but keeps the keys, so getView still applies
	 * the unchecked state to each row.
	 */
	private void clearCheckStatus(){
		for (int i = 0; i < mCheckPosition.size(); i++) {
			mCheckPosition.put(i, false);
		}
		isSelectedLinkHashMap.clear();
		mSelectedFileList.clear();
	}
	/**
	 * Icons are appended in mFileList order, one per row and null for an artist not found as a
	 * key; getView reads them by row position.
	 */
	public void setAlbumIcon(LinkedHashMap<String, ILEntry> artistAlbumHashMap){
		mAlbumAryList.clear();
		for (int i = 0; i < mFileList.size(); i++) {
			ILEntry albumEntry = null;
			for (Object obj : artistAlbumHashMap.keySet()) {
				if(mFileList.get(i).getName().equals(obj.toString())){
					albumEntry = artistAlbumHashMap.get(obj.toString());
				}
			}
			mAlbumAryList.add(albumEntry);
		} 
		
	}
	public void setCurrentMode(String currentMode) {
		mCurrentMode = currentMode;
	}

	public void setCallback(FragmentMusicArtist.MusicArtistFragmentListener musicArtistCallback) {
		mMusicArtistCallBack = musicArtistCallback;
	}
	
	/**
	 * Acts as a toggle: if any row is unchecked the whole list is selected, and if every row is
	 * checked everything is cleared. For example, with three artists and row 1 unchecked,
	 * mSelectAll becomes true. With an empty map the loop does not run and the previous mSelectAll
	 * value decides.
	 */
	public void selectAll(){
		
		for (int i = 0; i < mCheckPosition.size(); i++) {
			if(!mCheckPosition.get(i))
			{
				mSelectAll = true;
				break;
			}else {
				mSelectAll = false;
			}
		}
		mCheckPosition.clear();
		mSelectedFileList.clear();
		mSelectPosition = 0;
		LogUtils.printLog("actionbar", "selectAllArtist "+mSelectAll);
		if(mSelectAll){
			// Paging starts with the artist at row 0; refreshActionbar moves on to later rows
			// after each one finishes.
			listSingleMusicInfo(0);
		}else {
			 
			mSelectedFileList.clear();
			Message msg = new Message();
			msg.what = 9;
			CurrentMode.currentMode = 9;
			msg.obj = mSelectedFileList;
			mHandler.sendMessage(msg);
		}
		
		// Check states are rebuilt for every row of the list.
		for (int i = 0; i < mFileList.size(); i++) {
			mCheckPosition.put(i, mSelectAll);
		}
		LogUtils.printLog(TAG,"selectAll "+mCheckPosition.size() );
		notifyDataSetChanged();
	}
	
	/**
	 * Sets only the global mode from the selection size, 38 when songs are selected and 9
	 * otherwise, without notifying the handler.
	 */
	public void setActionBarIcon(){
		LogUtils.printLog("actionbar", "setActionBarIcon "+ CurrentMode.currentMode);
		if(mSelectedFileList.size() > 0){
			CurrentMode.currentMode = 38;
		}else {
			CurrentMode.currentMode = 9;
		}
		
		LogUtils.printLog("actionbar", "setActionBarIcon1 "+ CurrentMode.currentMode);
	}
	/**
	 * Created on whichever thread builds the adapter; any message it receives triggers
	 * refreshActionbar.
	 */
	Handler newHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshActionbar();
		};
	};
	private void refreshActionbar(){
		
		LogUtils.printLog("actionbar", "onComplete "+mSelectAll+" "+mSelectedFileList.size());
		Message msg = new Message();
		if(mSelectedFileList.size() > 0){
			msg.what = 38;
			msg.obj = mSelectedFileList;
			CurrentMode.currentMode = 38;
		}else {
			msg.what = 9;
			CurrentMode.currentMode = 9;
			msg.obj = mSelectedFileList;
		}
		mHandler.sendMessage(msg);
		
		// While selecting all, move on to the next artist until the last one is listed
		if(mSelectAll){
			// For example, with three artists, rows 0, 1 and 2 are listed in turn, and the chain
			// stops after row 2.
			if(mSelectPosition< mFileList.size()-1){
				mSelectPosition++;
				listSingleMusicInfo(0);
			}
		}
	}
}
