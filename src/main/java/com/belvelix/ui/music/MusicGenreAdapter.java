/*
 * Shows music genres as rows with a name and optional song and album counts, and lets the user
 * open one genre or select several. The counts come in separately through setSongAlbumsCountData
 * and are looked up by the genre's raw name each time a row is drawn. A long press flips a shared
 * selection-mode flag. While the mode is on, clicks and checkbox changes update a per-position
 * check map and a selected-entry list, and sendDataToMain reports them to the Handler. Outside the
 * mode, a click hands the genre list and position to the Handler instead of starting playback.
 * searchFileList swaps in a filtered list and rebuilds the check map from the selected entries.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicGenreAdapter extends BaseAdapter
{

	public static class ViewHolder {
		public TextView musicName;
		public TextView musicInfo;
        public TextView albumCount;
        public TextView songCount;		
		public CheckBox checkBox;
	}

	/**
	 * START - Constants declarations
	 */
	protected static final int NUMBER_ITEMS_PAGE = 10;
	/**
	 * Static, so every instance shares it; each constructor sets it to MUSIC_GENRE.
	 */
	private static ILSearchField ILSearchType = null;
	/**
	 * END - Constants declarations
	 */

	/**
	 * START - Fields
	 */
	protected int mStartIndexItem;
	protected int mTotalNumItems;
	public Resources res;
	/**
	 * Rows currently shown, either the full list from addData or a search result; positions in the
	 * check map and in listener callbacks refer to this list.
	 */
	private List<ILEntry> mFileList;
	private ArrayList<ILEntry> searchFileList;
	/**
	 * Full list from the last addData call; an empty search text restores it.
	 */
	private ArrayList<ILEntry> mSaveFileList;	
	/**
	 * Counts are keyed by the genre's raw name from getName, not by the converted display text.
	 */
	private HashMap<String, Integer> mSongCountMap;
	private HashMap<String, Integer> mAlbumCountMap;	
	/**
	 * Checked entries in the order they were checked; sendDataToMain puts this same list object
	 * into the message.
	 */
	public List<ILEntry> mSelectItemAryList;
	/**
	 * Song lists per genre name; setGenreSongs replaces any earlier list under the same name.
	 */
	private HashMap<String, List<ILEntry>> musicGenreSongs;
	
	/**
	 * Selection-mode flag shared by getView and the row listeners; being public, callers can also
	 * read or set it directly.
	 */
	public boolean longclick;
	
	/**
	 * Check state per position in the visible list.
	 */
	private LinkedHashMap<Integer,Boolean> mCheckPosition;
		
	private Handler mHandler;
	private boolean mSelectAll;
	private Context mContext;
	private LayoutInflater inflater = null;
    private ILFileService mFileRoot;
	/**
	 * END - Fields
	 */

	/**
	 * START - CREATION
	 */
	public MusicGenreAdapter( Context context, Handler handler, ILFileService fileRoot )
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFileList = new ArrayList<ILEntry>();
		searchFileList = new ArrayList<ILEntry>();
		mSaveFileList = new ArrayList<ILEntry>();
        mSongCountMap = new LinkedHashMap<String, Integer>();
        mAlbumCountMap = new LinkedHashMap<String, Integer>();        
		mSelectItemAryList = new ArrayList<ILEntry>();
		musicGenreSongs = new HashMap<String, List<ILEntry>>();
		mCheckPosition = new LinkedHashMap<Integer,Boolean>();
		mHandler = handler;
		mFileRoot = fileRoot;
		mContext = context;
		ILSearchType = ILSearchField.MUSIC_GENRE;
	}

	/**
	 * END - CONSTRUCTOR
	 */

	@Override
	public int getCount()
	{
		return mFileList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder = null;
		if ( convertView == null )
		{
			vi = inflater.inflate( R.layout.music_genre, null );
			holder = new ViewHolder();
			holder.musicName = (TextView) vi.findViewById( R.id.textview1 );
			holder.albumCount = (TextView) vi.findViewById( R.id.albumcount );
			holder.songCount = (TextView) vi.findViewById( R.id.songcount );
			holder.checkBox = (CheckBox) vi.findViewById( R.id.checkBox );
			vi.setTag( holder );
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
			holder.checkBox.setOnCheckedChangeListener(null);
		}

		if ( mFileList.size() > position)
		{
			ILEntry musicEntry = mFileList.get( position );

			// A local file service shows the name as stored; any other service passes it through
			// ILUtil.convertGenreString first, while the count lookups below still use the raw
			// name.
			if ( mFileRoot instanceof ILLocalFileService )
			{
				holder.musicName.setText( musicEntry.getName() );
			}
			else
			{
				holder.musicName.setText( ILUtil.convertGenreString( musicEntry.getName() ) );
			}


			// If no count has been stored for this name yet, the TextView is cleared, so a
			// recycled row does not keep its earlier text.
			if ( mSongCountMap.get( musicEntry.getName() ) != null )
			{
				int songCount = mSongCountMap.get( musicEntry.getName() );
				// For example, a stored count of 12 shows as 12 followed by the songs string
				// resource.
				holder.songCount.setText(songCount+" "+mContext.getResources().getString(R.string.ILMessageCodeUILayoutSongs));
			}
			else
			{
				holder.songCount.setText("");
			}

			if ( mAlbumCountMap.get( musicEntry.getName() ) != null )
			{
				int albumCount = mAlbumCountMap.get( musicEntry.getName() );
				holder.albumCount.setText(albumCount+" "+mContext.getResources().getString(R.string.ILMessageCodeUILayoutAlbums));
			}
			else
			{
				holder.albumCount.setText("");
			}
		}

		holder.musicName.setGravity( Gravity.CENTER_VERTICAL );
		holder.musicName.setSingleLine();
		holder.musicName.setEllipsize( TextUtils.TruncateAt.END );

		vi.setOnLongClickListener(new OnLongClick(position));
		vi.setOnClickListener(new OnItemClickListener(position));
		holder.checkBox.setOnCheckedChangeListener(new OnCheckChangedListener(position));
		if (longclick) {
			holder.checkBox.setVisibility(CheckBox.VISIBLE);
		} else {
			holder.checkBox.setVisibility(CheckBox.GONE);
		}
		// The checked state is restored from the map only in selection mode and only when this
		// position has an entry.
		if (longclick && mCheckPosition.size() > position) {
			if (mCheckPosition.get(position) == true) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		return vi;
	}

	/**
	 * Replaces the visible and saved lists; check states for indices already in the map are kept,
	 * only new indices get false, and the selected-entry list stays as it was.
	 */
	public void addData( List<ILEntry> fileList )
	{
		LogUtils.printLog( LogUtils.MusicGenreAdapter, "addData "+ fileList.size() );
		mFileList.clear();
		mSaveFileList.clear();
		for ( int i = 0; i < fileList.size(); i++ )
		{
			mFileList.add( fileList.get( i ) );
			mSaveFileList.add( fileList.get( i ) );
			if ( mCheckPosition.get( i ) == null )
			{
				mCheckPosition.put( i, false );
			}
		}
	}

	public void refresh() {
		longclick = false;
		clearCheckStatus();
	}

	private void clearCheckStatus() {
		LogUtils.printLog("actionbar", "clearCheckStatus "+ CurrentMode.currentMode);
		for (int i = 0; i < mCheckPosition.size(); i++) {
			mCheckPosition.put(i, false);
		}
		mSelectItemAryList.clear();
		// tell the handler that nothing is selected any more
		Message msg = new Message();
		msg.what = 9;
		// Clearing sets mode 9, while sendDataToMain sets mode 43 when the selection is empty.
		CurrentMode.currentMode = 9;
		mHandler.sendMessage(msg);
	}

	private void setSelectItems(boolean isSelected, int position) {
		// The selected list changes only on a real flip of the stored state, so repeating the same
		// state never duplicates or wrongly removes an entry.
		if (isSelected && mCheckPosition.get(position) == false) {
			mSelectItemAryList.add(mFileList.get(position));
		} else if (!isSelected && mCheckPosition.get(position) == true) {
			mSelectItemAryList.remove(mFileList.get(position));
		}
		mCheckPosition.put(position, isSelected);
		notifyDataSetChanged();
		sendDataToMain();
		LogUtils.printLog("musicselect", isSelected + " " + mSelectItemAryList.size() + " " + mFileList.get(position).getName());
	}

	/**
	 * A toggle. Any unchecked row leads to all rows being selected; all rows checked leads to all
	 * being cleared and selection mode ending. On an empty list, the earlier mSelectAll value is
	 * used.
	 */
	public void selectAll() {		
		for (int i = 0; i < mFileList.size(); i++) {
			if (mCheckPosition.get(i) == false) {
				mSelectAll = true;
				break;
			} else {
				mSelectAll = false;
			}
		}
		mSelectItemAryList.clear();
		if (mSelectAll) {
			mSelectItemAryList.addAll(mFileList);
		} else {
			// Clearing every row also ends selection mode.
			longclick = false;
		}
		sendDataToMain();
		for (int i = 0; i < mFileList.size(); i++) {
			mCheckPosition.put(i, mSelectAll);
		}
		notifyDataSetChanged();
	}

	private class OnCheckChangedListener implements CompoundButton.OnCheckedChangeListener {
		int mPosition;

		private OnCheckChangedListener(int position) {
			mPosition = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setSelectItems(isChecked, mPosition);
		}
	}
	
	private class OnLongClick implements View.OnLongClickListener {
		OnLongClick(int position) {

		}

		@Override
		public boolean onLongClick(View v) {
			// Toggles selection mode for the whole list. On entering the mode the press is left
			// unconsumed, so the click listener also runs when the press ends; on leaving it the
			// press is consumed.
			longclick = !longclick;
			notifyDataSetChanged();
			if (!longclick) {
				clearCheckStatus();
			}
			return !longclick;
		}

	}
	
	private class OnItemClickListener implements View.OnClickListener {
		int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (!longclick) {
				startPlayMusic(mPosition);
			} else {
				// In selection mode a click flips this row's stored check state.
				setSelectItems(!mCheckPosition.get(mPosition), mPosition);
			}
		}
	}
	
	/**
	 * An empty search text ignores fileList and brings back the saved full list; any other text
	 * shows fileList as given. The check map is then rebuilt from the selected entries, so a check
	 * follows its entry: if entry B was checked at position 3 and the search shows only B,
	 * position 0 becomes true.
	 */
	public void searchFileList( List<ILEntry> fileList, String typeText )
	{
		mFileList.clear();
		if ( typeText.equals( "" ) ) 
        {
			mFileList.addAll( mSaveFileList );
        }else{
        	for(ILEntry entry : fileList)
    		{
    			mFileList.add(entry);
    		}	
        }
		for (int i = 0; i < mFileList.size(); i++) {
			mCheckPosition.put(i, mSelectItemAryList.contains(mFileList.get(i)));
		}

		notifyDataSetChanged();
	}

	public void setGenreSongs( List<ILEntry> fileList, String music_genre )
	{
		// Overwrites any list stored earlier under the same genre name.
		musicGenreSongs.put( music_genre, fileList );
	}
	
	/**
	 * Updates only the shared mode from the selection size; no message is sent and nothing is
	 * redrawn.
	 */
	public void setActionBarIcon()
	{
		if (mSelectItemAryList.size() > 0) {
			CurrentMode.currentMode = 38;
		} else {
			CurrentMode.currentMode = 9;
		}
	}
	
	// reports the current selection to the handler and updates the action bar mode
	private void sendDataToMain(){
		Message msg = new Message();
		if (mSelectItemAryList.size() > 0) {
			// A non-empty selection sends what 38 with the list and sets mode 38; an empty one
			// sends what 9 with the empty list and sets mode 43.
			msg.what = 38;
			msg.obj = mSelectItemAryList;
			CurrentMode.currentMode = 38;
		} else {
			msg.what = 9;
			CurrentMode.currentMode = 43;
			msg.obj = mSelectItemAryList;
		}
		mHandler.sendMessage(msg);
	}
	
	// hands the genre list and the clicked position to the handler, which opens the genre detail
	private void startPlayMusic(int position) {
		// The mode is set before the message is queued, so code reading it right after this call
		// already sees 43.
		CurrentMode.currentMode = 43;
		Message msg = new Message();
		msg.what = 43;
		msg.obj = mFileList;
		// arg2 carries the clicked position and obj the visible list object itself, which may be a
		// search result rather than the full list.
		msg.arg2 = position;
		mHandler.sendMessage(msg);
		notifyDataSetChanged();
	}
	
	public void setSongAlbumsCountData( String music_genre_name, int songCounts, int albumCounts)
    {
        // Both counts are stored under the raw genre name and replace earlier values; the redraw
        // lets visible rows pick them up.
        mSongCountMap.put( music_genre_name, songCounts );
        mAlbumCountMap.put( music_genre_name, albumCounts  );
        notifyDataSetChanged();
    }

	public static ILItemNumInfo getItemNumInfo( int index )
	{
		// For index 20 the request asks for NUMBER_ITEMS_PAGE, that is 10, items starting at 20;
		// the caller chooses the start index.
		ILItemNumInfo info = new ILItemNumInfo();
		info.request.startIndex = index;
		info.request.numberOfItems = NUMBER_ITEMS_PAGE;
		return info;
	}
}
