/*
 * Shows the songs of one playlist by title, with tap to play and a long-press multi-select mode.
 * The constructor copies the songs and also converts them to ILEntry items through ILUtil using
 * the given root; a row position is used to index both lists. A tap outside the mode starts
 * AudioPlayerActivity with all entries and the tapped index. Inside the mode, the flags in
 * mCheckPosition and the entries in mSelectItemAryList change together, and each change is sent to
 * the handler as code 48 or 40, which is also written to CurrentMode.currentMode.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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

import com.belvelix.dao.ILPlayListSongs;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicPlayListDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Copy of the songs; it provides the titles and the row count.
	 */
	private List<ILPlayListSongs> mPlayListSongsAryList;
	/**
	 * ILEntry form of the songs, used for playback and selection.
	 */
	private List<ILEntry> mFileList;
	/**
	 * Selected entries, sent as the message object.
	 */
	public List<ILEntry> mSelectItemAryList;
	private Context mContext;
	/**
	 * longclick marks multi-select mode, mSelectAll holds the scan result in selectAll, and
	 * selected records the duplicate check in selectMusic.
	 */
	private boolean longclick, mSelectAll, selected;
	private Handler mHandler;
	private ILFileService mFileRoot;
	public ListAdapterCallbacks mCallback;
	public Resources res;
	
	/**
	 * 保存ListView每一个位置上的复选框的状态	
	 */
	private LinkedHashMap<Integer, Boolean> mCheckPosition;

	/**
	 * A null data list gives an empty adapter; each song position starts unchecked.
	 */
	public MusicPlayListDetailAdapter(Context context, Handler h, List<ILPlayListSongs> data, ILFileService root) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mPlayListSongsAryList = new ArrayList<ILPlayListSongs>();
		mSelectItemAryList = new ArrayList<ILEntry>();
		mFileList = new ArrayList<ILEntry>();
		mFileRoot = root;
		mHandler = h;
		mContext = context;
		
		mCheckPosition = new LinkedHashMap<Integer, Boolean>();
		
		if(data != null)
		{
			mPlayListSongsAryList.addAll(data);
			mFileList.addAll(ILUtil.changeToILEntryList(data, mFileRoot));
		}
		for(int i = 0; i < mPlayListSongsAryList.size(); i++)
		{
			if(mCheckPosition.get(i) == null)
			{
				mCheckPosition.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		int size = mPlayListSongsAryList.size();
		return size;
	}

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
		View vi = convertView;
		ViewHolder holder;
		
		if(convertView == null)
		{
			vi = inflater.inflate(R.layout.music_playlistdetail_listview, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox)vi.findViewById(R.id.checkbox);
			holder.musicName = (TextView)vi.findViewById(R.id.textview1);
	
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)vi.getTag();
		}
		if(mPlayListSongsAryList.size() > position)
		holder.musicName.setText(mPlayListSongsAryList.get(position).song_title);
		
		// Each title is kept to one line and cut with an ellipsis at the end.
		holder.musicName.setGravity(Gravity.CENTER_VERTICAL);
		holder.musicName.setSingleLine();
		holder.musicName.setEllipsize(TextUtils.TruncateAt.END);
		
		vi.setOnLongClickListener(new OnLongClick(position));
		vi.setOnClickListener(new OnItemClickListener(position));
		// Works the same way as in the playlist adapter: setChecked changes below reach
		// selectMusic while in multi-select mode.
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

	public static class ViewHolder
	{
		public TextView musicName;
		public CheckBox checkBox;
	}
	
	int i = 0;

	/**
	 * Shows the loading dialog, then passes the whole entry list and the start index under keys
	 * read from string resources. The ArrayList cast relies on the constructor creating mFileList
	 * as an ArrayList.
	 */
	private void startPlayMusic(int position)
	{
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		Intent intent = new Intent();
		// SET EXTRA DATA TO INTENT
		Bundle bundle = new Bundle();

		bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath), (ArrayList) mFileList);

		bundle.putInt(mContext.getResources().getString(R.string.musicindex), position);
		intent.putExtras(bundle);
		intent.setClass(mContext, AudioPlayerActivity.class);

		mContext.startActivity(intent);
	}
	
	public void init(ListAdapterCallbacks callback) {
		this.mCallback = callback;
	}
	
	public  interface ListAdapterCallbacks {
		public void playSongs(int position);
	}
	
	private class OnItemClickListener implements View.OnClickListener{
		int mPosition;
		
		OnItemClickListener(int position)
		{
			mPosition = position;
		}

		@Override
		public void onClick(View paramView) {
			if(!longclick)
			{
				startPlayMusic(mPosition);
			}
			else
			{
				mCheckPosition.put(mPosition, !mCheckPosition.get(mPosition));
			}
			notifyDataSetChanged();
		}
	
	}
	
	/**
	 * Unchecks every stored position, empties the selection and sends 40 with no object attached.
	 */
	private void clearCheckStatus()
	{
		Message msg;  
		  
		for(int i=0; i< mCheckPosition.size(); i++){  
			mCheckPosition.put(i, false);  
        }  
		mSelectItemAryList.clear();
		msg = new Message();
		msg.what = 40; 
		CurrentMode.currentMode = 40;
		mHandler.sendMessage(msg);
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
			// On entering the mode the press is left unconsumed, so the click listener also runs on
			// release; on leaving it the press is consumed.
			longclick = !longclick;
			notifyDataSetChanged();
			if(!longclick)
			{
				clearCheckStatus();
			}
			return !longclick;
		}
	}
	
	/**
	 * Duplicates are detected by equal paths, not by object identity. If the entry's path is
	 * already selected, the method returns early: it does not update the flag and sends no
	 * message.
	 */
	private void selectMusic(boolean ischeck, int position) {
		Message msg = new Message();	
		msg.what = 48;
		if(ischeck)
		{
			if(mFileList.size() > position){
				if(mSelectItemAryList.size() > 0){
					for(int i = 0; i < mSelectItemAryList.size(); i++){

						if(mSelectItemAryList.get(i).getPath().equals(mFileList.get(position).getPath())){
							// already selected: nothing to update or report
							selected = true;
							return;
						}else{
							selected = false;
						}
					}
					// Reaching this point means no selected path matched, because a match returns
					// at once.
					if(!selected){
						mSelectItemAryList.add(mFileList.get(position));
					}
				}else{
					mSelectItemAryList.add(mFileList.get(position));
				}
			}
		}
		else
		{
			if(mFileList.size() > position)
			mSelectItemAryList.remove(mFileList.get(position));
		}
		mCheckPosition.put(position, ischeck);
		
		// Sends 48 while anything is selected and 40 once the selection is empty; the object is
		// the live list.
		if(mSelectItemAryList.size() > 0)
		{
			msg.what = 48;
			msg.obj = mSelectItemAryList;
			CurrentMode.currentMode = 48;
		}
		else
		{
			msg.what = 40;
			CurrentMode.currentMode = 40;
			msg.obj = mSelectItemAryList;
		}
		LogUtils.printLog("playlistdetailsize", mSelectItemAryList.size() + "");
		mHandler.sendMessage(msg);
	}
	
	private class OnCheckChangedListener implements  CheckBox.OnCheckedChangeListener {
		int mPosition = 0;
		
		private OnCheckChangedListener(int position)
		{
			super();
			mPosition = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton paramCompoundButton,
				boolean paramBoolean)
		{
			if(longclick)
			{
				selectMusic(paramBoolean, mPosition);
			}
			LogUtils.printLog("playlistdetailsize", "");
		}
		
	}
	
	/**
	 * If every flag is set, this clears the selection, leaves multi-select mode and sends 40.
	 * Otherwise it sets a flag for every entry in mFileList, puts every entry in the selection and
	 * reports it.
	 */
	public void selectAll(){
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
			  
			mSelectItemAryList.clear();
			longclick = false;
			msgUnslect = new Message();
			msgUnslect.what = 40; 
			CurrentMode.currentMode = 40;
			msgUnslect.obj = mSelectItemAryList;
			mHandler.sendMessage(msgUnslect);
		}
		else
		{
			// The selection is replaced rather than merged, so it ends up equal to every entry.
			mSelectItemAryList.clear();
			mSelectItemAryList.addAll(mFileList);
			Message msgSelect = new Message();
			// An empty entry list sends 40 instead of 48.
			msgSelect.what = mSelectItemAryList.size() > 0 ? 48 : 40;
			CurrentMode.currentMode = msgSelect.what;
			msgSelect.obj = mSelectItemAryList;
			mHandler.sendMessage(msgSelect);
		}
		// Flags are written for each entry in mFileList, while the row count comes from the song
		// list.
		for(int i = 0; i < mFileList.size(); i++){
			mCheckPosition.put(i, mSelectAll);  
		}
	    notifyDataSetChanged();
	}

}
