/*
 * Backs a list of music tracks that the user can play or multi-select. getView shows each row's
 * name and duration and binds click, long-click and checkbox listeners to that row's position. A
 * long press flips a selection-mode flag shared by all rows. While the mode is on, clicks and
 * checkbox changes go through setSelectItems, which keeps the per-position check map and the
 * selected-entry list in step and reports the selection to the Handler through sendDataToMain.
 * Outside the mode, a click starts AudioPlayerActivity with the whole list and the clicked index.
 * addData has to fill the list before any row shows text.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicArtistAlbumDetailAdapter extends BaseAdapter{
	/**
	 * musicInfo view holder
	 * 
	 */
	public static class ViewHolder {
		public TextView musicName;
		public TextView musicInfo;
		public TextView musicDuration;		
		public CheckBox checkBox;
	}	

	
	public Resources res;
	private LayoutInflater inflater = null;
	/**
	 * Rows currently shown, in display order; getView, setSelectItems and startPlayMusic all index
	 * it by row position.
	 */
	private List<ILEntry> mFileList;
	/**
	 * Entries the user has checked, in the order they were checked; sendDataToMain puts this same
	 * list object into the message, so the handler sees later changes to it.
	 */
	public List<ILEntry> mSelectItemAryList;
	/**
	 * Check state per row position; addData inserts keys from 0 upward in order, so
	 * clearCheckStatus can walk them with a counter from 0 to size().
	 */
	private LinkedHashMap<Integer,Boolean> mCheckPosition;
	private Handler mHandler;
	/**
	 * Result of the last selectAll scan, kept between calls.
	 */
	private boolean mSelectAll;
	private Context mContext;
	/**
	 * Copy of the entries passed to the last addData call.
	 */
	private List<ILEntry> mSaveFileList;	
	/**
	 * Selection-mode flag read by getView and by every row listener; a long press on any row flips
	 * it for the whole list.
	 */
	private boolean longclick;
	private SimpleDateFormat sdf;
	
	public MusicArtistAlbumDetailAdapter(Context context, Handler handler) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mHandler = handler;
		mFileList = new ArrayList<ILEntry>();
		mSaveFileList = new ArrayList<ILEntry>();
		mSelectItemAryList = new ArrayList<ILEntry>();
		mCheckPosition = new LinkedHashMap<Integer,Boolean>();
		LogUtils.printLog(LogUtils.MusicDetailAdapter, "size - " + mFileList.size());
		sdf = new SimpleDateFormat("mm:ss");
		LogUtils.printLog("MusicArtistAlbumDetailAdapter", "MusicArtistAlbumDetailAdapter");
	}

	@Override
	public int getCount() {
		return mFileList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ILEntry musicEntry;
		ViewHolder holder = null;
		// Views are inflated and looked up only when no recycled row is given; otherwise the
		// holder stored in the view's tag is reused.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.music_artist_detail_listview, null);
			holder = new ViewHolder();
			holder.musicName = (TextView) vi.findViewById(R.id.musicName);
			// The duration text goes into the view with id musicInfo, held in the musicDuration
			// field.
			holder.musicDuration = (TextView) vi.findViewById(R.id.musicInfo);
			holder.checkBox = (CheckBox) vi.findViewById(R.id.checkBox);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
			// The recycled checkbox still carries a listener bound to the position it showed
			// before, so that listener is removed here.
			holder.checkBox.setOnCheckedChangeListener(null);
		}

		if (mFileList.size() > position) {
			musicEntry = mFileList.get(position);
			if (musicEntry != null) {
				holder.musicName.setText(musicEntry.getName());						
				holder.musicDuration.setText(musicEntry.getMetaInfo().media_duration);				
			}
		}

		holder.musicName.setGravity(Gravity.CENTER_VERTICAL);
		holder.musicName.setSingleLine();
		holder.musicName.setEllipsize(TextUtils.TruncateAt.END);

		// New listeners are made on every call because a recycled view may now stand for a
		// different position.
		vi.setOnLongClickListener(new OnLongClick(position));
		vi.setOnClickListener(new OnItemClickListener(position));
		holder.checkBox.setOnCheckedChangeListener(new OnCheckChangedListener(position));

		if (longclick) {
			holder.checkBox.setVisibility(CheckBox.VISIBLE);
		} else {
			holder.checkBox.setVisibility(CheckBox.GONE);
		}

		// The checked state is restored only in selection mode and only when the map has an entry
		// for this position; outside the mode the box is hidden and left unchanged.
		if (longclick && mCheckPosition.size() > position) {
			if (mCheckPosition.get(position) == true) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		return vi;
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
				// In selection mode a click flips this row's stored check state; for example, a
				// stored false becomes true and the entry is added to the selection.
				setSelectItems(!mCheckPosition.get(mPosition), mPosition);
			}
		}
	}
	
	private class OnLongClick implements View.OnLongClickListener {
		OnLongClick(int position) {

		}

		@Override
		public boolean onLongClick(View v) {
			longclick = !longclick;
			notifyDataSetChanged();
			if (!longclick) {
				clearCheckStatus();
			}
			// On entering the mode the press is left unconsumed, so this row's click listener also
			// runs when the finger is lifted; on leaving it the press is consumed.
			return !longclick;
		}

	}

	/**
	 * Replaces both lists, but check states for indices already in the map are kept and only new
	 * indices get false. For example, after 3 rows with row 1 checked, loading 5 rows leaves row 1
	 * true and adds false for rows 3 and 4. The selected-entry list is not changed.
	 */
	public void addData(List<ILEntry> fileList) {
		mFileList.clear();
		mSaveFileList.clear();
		for (int i = 0; i < fileList.size(); i++) {
			mFileList.add(fileList.get(i));
			mSaveFileList.add(fileList.get(i));
			LogUtils.printLog("checkbox", " addData " + mCheckPosition.get(i));
			if (mCheckPosition.get(i) == null){
				mCheckPosition.put(i, false);
			}
		}
		LogUtils.printLog("checkbox", " addData " + mCheckPosition.size());
	}

	/**
	 * Leaves selection mode and clears every check; this method does not call
	 * notifyDataSetChanged, so the caller must redraw the list.
	 */
	public void refresh() {
		longclick = false;
		clearCheckStatus();
	}

	private void clearCheckStatus() {
		LogUtils.printLog("actionbar", "clearCheckStatus " + CurrentMode.currentMode);
		for (int i = 0; i < mCheckPosition.size(); i++) {
			mCheckPosition.put(i, false);
		}
		mSelectItemAryList.clear();
		// tell the handler that nothing is selected any more
		Message msg = new Message();
		msg.what = 9;
		// The shared mode changes right away, but the handler sees the message only when its queue
		// reaches it.
		CurrentMode.currentMode = 10;
		mHandler.sendMessage(msg);
	}

	private void setSelectItems(boolean isSelected, int position) {
		// The selected list changes only when the stored state actually flips, so checking an
		// already checked row adds no duplicate.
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
	 * Acts as a toggle. If any row is unchecked, every row is selected; if all are checked, every
	 * row is cleared and selection mode ends. For example, {true,false,true} selects all and
	 * {true,true} clears all. With an empty list, the previous mSelectAll value is reused.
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
			// Clearing every row also ends selection mode, so the next redraw hides the
			// checkboxes.
			longclick = false;
		}
		// The selection is reported before the check map is rewritten below; the final redraw then
		// shows the new states.
		sendDataToMain();
		for (int i = 0; i < mFileList.size(); i++) {
			mCheckPosition.put(i, mSelectAll);
		}
		notifyDataSetChanged();
	}
	
	private void startPlayMusic(int position) {
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The cast holds because mFileList is always the ArrayList created in the constructor; the
		// player gets the full list under the audiopath key and the start index under musicindex.
		bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath), (ArrayList) mFileList);
		bundle.putInt(mContext.getResources().getString(R.string.musicindex), position);
		intent.putExtras(bundle);
		intent.setClass(mContext, AudioPlayerActivity.class);
		mContext.startActivity(intent);
	}

	// reports the current selection to the handler and updates the action bar mode
	private void sendDataToMain(){
		Message msg = new Message();
		// A non-empty selection sends what 38 with the list and sets mode 38; an empty one sends
		// what 9 and sets mode 10.
		if (mSelectItemAryList.size() > 0) {
			msg.what = 38;
			msg.obj = mSelectItemAryList;
			CurrentMode.currentMode = 38;
		} else {
			msg.what = 9;
			CurrentMode.currentMode = 10;

			msg.obj = mSelectItemAryList;
		}
		mHandler.sendMessage(msg);
	}
}
