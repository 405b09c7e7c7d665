/*
 * Shows the playlists stored for one source, each with its title and song count, and adds a
 * multi-select mode that a long press turns on and off. The constructor looks up the playlists by
 * the source's IP for a network service, or by its mount path otherwise. It caches song counts by
 * playlist id and keeps a full copy of the list for filtering. Row clicks, checkbox changes and
 * selectAll all update mCheckPosition (flags keyed by row position) and mSelectedItem (the
 * selected playlist objects). They report each change to the handler as a numeric code and write
 * the same code to CurrentMode.currentMode. searchFileList swaps the visible rows and rebuilds the
 * flags from the selection.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvelix.dao.ILPlayListInfo;
import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.dao.ILPlayListSongs;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class MusicPlayListAdapter extends BaseAdapter{
	/**
	 * One per adapter, taken from the context the adapter was created with.
	 */
	private LayoutInflater inflater = null;
	private List<ILPlayListInfo> mPlayListInfo;
	private List<ILPlayListSongs> mPlayListSongs;
	//记录每个播放列表的歌曲数
	private SparseIntArray mFileList;
	/**
	 * True while in multi-select mode; getView shows checkboxes only then, and checkbox changes
	 * reach selectMusic only then.
	 */
	private boolean longclick;
	/**
	 * Result of the flag scan in selectAll; it is kept between calls and is not reset.
	 */
	private boolean mSelectAll;
	/**
	 * 临时存放搜索到的播放列表
	 */
	private ArrayList<ILPlayListInfo> searchFileList;	

	/**
	 * Receives every selection and navigation message this adapter sends.
	 */
	private Handler mHandler;
	public Resources res;
	/**
	 * 保存选中的播放列表
	 */
	public List<ILPlayListInfo> mSelectedItem;
	/**
	 * 备份
	 */
	private ArrayList<ILPlayListInfo> mSaveFileList;
	/**
	 * 保存ListView每一个位置上的复选框的状态	
	 */
	private LinkedHashMap<Integer, Boolean> mCheckPosition;
	
	
	/**
	 * The playlist song query runs once per playlist, and mPlayListSongs is overwritten each time,
	 * so afterwards it holds only the last playlist's songs.
	 */
	public MusicPlayListAdapter(Context context, Handler h, ILFileService root) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFileList = new SparseIntArray();
		mSelectedItem = new ArrayList<ILPlayListInfo>();
		mSaveFileList = new ArrayList<ILPlayListInfo>();
		mCheckPosition = new LinkedHashMap<Integer, Boolean>();
		mHandler = h;
		if(root instanceof ILNetFileService)
		{
			mPlayListInfo = ILPlayListInfoDAO.queryPlayListInfoBySource(context, root.getCredentail().getIp());
		}
		else
		{
			mPlayListInfo = ILPlayListInfoDAO.queryPlayListInfoBySource(context, root.getMountPath());
		}
		if(mPlayListInfo != null){
			for(int i = 0; i < mPlayListInfo.size(); i++){
				mPlayListSongs = ILPlayListInfoDAO.querySongsByPlyId(context, mPlayListInfo.get(i).playlist_id);
				if(mPlayListSongs != null){
					//查询每个播放列表中对应的所有歌曲
					mFileList.put(mPlayListInfo.get(i).playlist_id, mPlayListSongs.size());
				}else{
					mFileList.put(mPlayListInfo.get(i).playlist_id, 0);
				}
				// The map is new here, so each position 0..n-1 starts unchecked.
				if(mCheckPosition.get(i) == null)
				{
					mCheckPosition.put(i, false);
				}
			}
		}
		// A separate list that holds the same playlist objects, so clearing mPlayListInfo during a
		// search does not lose the full set.
		if(mPlayListInfo != null)
			mSaveFileList.addAll(mPlayListInfo);
	}

	@Override
	public int getCount() {
		// A null DAO result gives zero rows instead of an exception.
		int size = mPlayListInfo == null ? 0 	: mPlayListInfo.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the playlist object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		
		// Child views are looked up once per inflated row and kept in a ViewHolder tag for
		// recycled rows.
		if(convertView == null)
		{
			vi = inflater.inflate(R.layout.music_playlist, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox)vi.findViewById(R.id.checkbox);
			holder.playListName = (TextView)vi.findViewById(R.id.playlistname);
			holder.playListInfo = (TextView)vi.findViewById(R.id.playlistinfo);
	
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)vi.getTag();
		}
		if(mPlayListInfo != null)
		{
			if(mPlayListInfo.size() > position)
				holder.playListName.setText(mPlayListInfo.get(position).playlist_title);
		}
		// The count is looked up by the row's playlist_id. For example, the playlist at position 2
		// with id 17 and 5 songs shows "5 songs".
		if(mFileList != null && mFileList.size() > position){
			holder.playListInfo.setText(mFileList.get(mPlayListInfo.get(position).playlist_id) + " songs");
		}
		// Fresh listeners are attached on every bind, so a recycled row acts on the position it
		// now shows.
		vi.setOnLongClickListener(new OnLongClick(position));
		vi.setOnClickListener(new OnItemClickListener(position));
		// The listener is attached before the setChecked calls below. A state change they cause
		// therefore calls onCheckedChanged, which in multi-select mode passes the new state to
		// selectMusic.
		holder.checkBox.setOnCheckedChangeListener(new OnCheckChangedListener(position));
		
		if(longclick)
		{
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}
		// The stored flag overrides the reset above, so the box ends up in the state recorded for
		// this position.
		if(mCheckPosition.size() > position)
		{
			if(mCheckPosition.get(position))
			{
				holder.checkBox.setChecked(true);
			}
			else
			{
				holder.checkBox.setChecked(false);
			}
		}
		
		return vi;
	}
	
	/**
	 * 设置在列表中被选中的播放列表
	 * 
	 * @param ischeck
	 * @param position
	 */
	private void selectMusic(boolean ischeck, int position) {
		// Adds or removes the playlist, records the flag, then sends 39 if anything is still
		// selected and 13 otherwise. The message object is the live selection list.
		Message msg = new Message();	
		if(ischeck)
		{
			// The contains check stops duplicates when a rebind fires the listener again for a
			// playlist that is already selected.
			if(mPlayListInfo.size() > position && !mSelectedItem.contains(mPlayListInfo.get(position)))
				mSelectedItem.add(mPlayListInfo.get(position));
		}
		else
		{
			if(mPlayListInfo.size() > position)
				mSelectedItem.remove(mPlayListInfo.get(position));
		}
		LogUtils.printLog("onCheckedChanged", "selectMusic " + mCheckPosition.get(position) + " " + position + " " + ischeck + " " + mSelectedItem.size());
		mCheckPosition.put(position, ischeck);
		if(mSelectedItem.size() > 0)
		{
			msg.what = 39;
			CurrentMode.currentMode = 39;
			msg.obj = mSelectedItem;
		}
		else
		{
			msg.what = 13;
			CurrentMode.currentMode = 13;
			msg.obj = mSelectedItem;
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Matches titles against the full copy as a case-insensitive substring test in the default
	 * locale; for example "Rock" matches "classic rock". Titles that are null never match, and s
	 * must not be null.
	 */
	public void searchFileList(String s)
	{
		searchFileList = new ArrayList<ILPlayListInfo>();
		for(ILPlayListInfo msc: mSaveFileList)
		{
			if(msc.playlist_title != null && msc.playlist_title.toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault()))){
				searchFileList.add(msc);
			}
		}
		// An empty query restores the full copy rather than the matches, so playlists with null
		// titles come back too.
		if(s.equals(""))
		{
			if(mPlayListInfo != null)
			{
				mPlayListInfo.clear();
				mPlayListInfo.addAll(mSaveFileList);
				syncCheckPosition();
				 notifyDataSetChanged();
			}
		}
		else if(mPlayListInfo != null)
		{
			mPlayListInfo.clear();
			mPlayListInfo.addAll(searchFileList);
			// Positions change after filtering, so the flags are rebuilt from the selected
			// objects, which stay selected across searches.
			syncCheckPosition();
		}	
		 notifyDataSetChanged();
	}
	
	/**
	 * Keys the check flags by the current list positions, taken from the selection.
	 */
	private void syncCheckPosition()
	{
		mCheckPosition.clear();
		for(int i = 0; i < mPlayListInfo.size(); i++)
		{
			mCheckPosition.put(i, mSelectedItem.contains(mPlayListInfo.get(i)));
		}
	}
	
	/**
	 * Unchecks every stored position, empties the selection and sends 13 with no object attached.
	 */
	private void clearCheckStatus()
	{
		Message msg;  
		  
		for(int i=0; i< mCheckPosition.size(); i++){  
			mCheckPosition.put(i, false);  
        }  
		mSelectedItem.clear();
		msg = new Message();
		msg.what = 13; 
		CurrentMode.currentMode = 13;
		mHandler.sendMessage(msg);
	}
	
	//启动 点击进入歌单详情
	private void launchPlayListDetail(int position)
	{
		// Sends 36 with the playlist id in arg1 and its title as the object; nothing is sent for
		// an out-of-range position.
		Message msg = new Message();
		msg.what = 36;
		if(mPlayListInfo.size() > position)
		{
			msg.arg1 = mPlayListInfo.get(position).playlist_id;
			msg.obj = mPlayListInfo.get(position).playlist_title;
			mHandler.sendMessage(msg);
		}
	}
	
	private class OnLongClick implements View.OnLongClickListener
	{
		/**
		 * The position is ignored because the mode applies to the whole adapter.
		 */
		OnLongClick(int pos)
		{
		}
		
		@Override
		public boolean onLongClick(View paramView)
		{
			// longclick is already false when the rebind runs, so the setChecked(false) calls in
			// getView do not reach selectMusic.
			longclick = !longclick;
			notifyDataSetChanged();
			if(!longclick)
			{
				clearCheckStatus();
			}
			// On entering the mode the long press is left unconsumed, so the platform also runs
			// the row's click listener on release; on leaving the mode it is consumed.
			return !longclick;
		}
	}
	
	/**
	 * 点击歌单进入详情，多选模式下切换选中状态
	 */
	private class OnItemClickListener implements View.OnClickListener{
		int mPosition;
		
		OnItemClickListener(int position)
		{
			mPosition = position;
		}

		@Override
		public void onClick(View paramView) {
			// Outside the mode a tap opens the playlist. Inside it, the flag is flipped and the
			// rebind pushes it into the checkbox, whose listener then calls selectMusic to update
			// the selection and send the message.
			if(!longclick)
			{
				launchPlayListDetail(mPosition);
			}
			else
			{
				mCheckPosition.put(mPosition, !mCheckPosition.get(mPosition));
			}
			notifyDataSetChanged();
			LogUtils.printLog("onCheckedChanged", "onItem");
		}
	
	}
	
	//list listener，监听单选框是否选中
	private class OnCheckChangedListener implements  CheckBox.OnCheckedChangeListener {
		int mPosition;
		
		private OnCheckChangedListener(int position)
		{
			super();
			LogUtils.printLog("onCheckedChanged", "OnCheckChangedListener");
			mPosition = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton paramCompoundButton,
				boolean paramBoolean)
		{
			if(longclick)
			{
				selectMusic(paramBoolean, mPosition);
				LogUtils.printLog("onCheckedChanged", "onCheckedChanged");
			}
		}

	}
	
	/**
	 * If every flag is set, this clears the selection, leaves multi-select mode and sends 13.
	 * Otherwise it sets every flag. With no flags the loop never runs and the previous mSelectAll
	 * is reused. When setting, every playlist is added to mSelectedItem and 39 is sent.
	 */
	public void selectAll(){
		// Stops at the first unset flag. For example, flags {true, false, true} give mSelectAll =
		// true at index 1, while all-true flags leave it false.
		for(int i = 0; i < mCheckPosition.size(); i++)
		{
			
			if(mCheckPosition.get(i))
			{
				mSelectAll=false;
				continue;
			}
			else
			{
				mSelectAll=true;
				break;
			}
		}
		if(!mSelectAll)
		{
			Message msgUnslect;  
			  
			mSelectedItem.clear();
			// Leaves multi-select mode directly; the loop below then sets every flag to false.
			longclick = false;
			msgUnslect = new Message();
			msgUnslect.what = 13; 

			CurrentMode.currentMode = 13;
			msgUnslect.obj = mSelectedItem;
			mHandler.sendMessage(msgUnslect);
		}
		else
		{
			// Adds only the rows now shown, which may be filtered, and keeps any earlier
			// selections.
			for(ILPlayListInfo info : mPlayListInfo)
			{
				if(!mSelectedItem.contains(info))
					mSelectedItem.add(info);
			}
			if(mSelectedItem.size() > 0)
			{
				Message msgSelect = new Message();
				msgSelect.what = 39;
				CurrentMode.currentMode = 39;
				msgSelect.obj = mSelectedItem;
				mHandler.sendMessage(msgSelect);
			}
		}
		// Writes mSelectAll for every current row; keys at or beyond the current size keep their
		// old values.
		for(int i=0;i<mPlayListInfo.size();i++){
			mCheckPosition.put(i, mSelectAll);  
		}
	    notifyDataSetChanged();
	}
	
	public static class ViewHolder
	{
		public TextView playListName;
		public TextView playListInfo;
		public CheckBox checkBox;
	}

}
