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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This adapter is used to fill the ListView with the songs of a music genre.
 * Each row shows the song name, artist and album.
 */
public class MusicGenreDetailAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater = null;
	private Handler mHandler;
	/*
	 * Refer to the current file list corresponding to the display. (please know
	 * there have the search function, what we want to show is the filtered file
	 * list. )
	 */
	private List<ILEntry> mFileList;

	/*
	 * Save all file list.
	 */
	private List<ILEntry> mSaveFileList;
	private boolean longclick;
	private LinkedHashMap<Integer, Boolean> mCheckPosition;
	private boolean mSelectAll;
	public List<ILEntry> mSelectItemAryList;

	public Resources res;
	int i = 0;

	public MusicGenreDetailAdapter(Context mContext, Handler handler) {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = mContext;
		mHandler = handler;
		mFileList = new ArrayList<ILEntry>();
		mSaveFileList = new ArrayList<ILEntry>();
		mSelectItemAryList = new ArrayList<ILEntry>();
		mCheckPosition = new LinkedHashMap<Integer, Boolean>();
		LogUtils.printLog(LogUtils.MusicDetailAdapter,
				"size - " + mFileList.size());
	}

	public int getCount() {
		return mFileList.size();
	}

	/**
	 * Returns the index, not the ILEntry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one song row from mFileList. A converted view is reused through the ViewHolder stored
	 * in its tag.
	 */
	public View getView(final int position, View convertview, ViewGroup parent) {
		View vi = convertview;
		final ViewHolder viewHolder;

		if (convertview == null) {

			vi = inflater.inflate(R.layout.music_songs, null);
			viewHolder = new ViewHolder();
			viewHolder.musicName = (TextView) vi.findViewById(R.id.song);
			viewHolder.musicArtist = (TextView) vi.findViewById(R.id.artist);
			viewHolder.musicAlbum = (TextView) vi.findViewById(R.id.album);
			viewHolder.checkBox = ((CheckBox) vi.findViewById(R.id.checkBox));
			vi.setTag(viewHolder);
		} else {
			// A reused row still carries the listener of its previous position. It is detached
			// first so that restoring the checked state does not report a change for that old
			// position.
			viewHolder = (ViewHolder) vi.getTag();
			((CheckBox) viewHolder.checkBox).setOnCheckedChangeListener(null);
		}
		if (mFileList.size() > position) {
			final ILEntry musicEntry = mFileList.get(position);
			viewHolder.musicName.setText(musicEntry.getName());
			String music_album_name, music_artist = "";
			music_album_name = "";

			if (musicEntry.getMetaInfo().music_album_name != null) {
				music_album_name = musicEntry.getMetaInfo().music_album_name;
			}
			if (musicEntry.getMetaInfo().music_artist != null) {
				music_artist = musicEntry.getMetaInfo().music_artist;
			}
			if (music_artist != null && !music_artist.isEmpty()) {
				viewHolder.musicArtist.setText(music_artist);
			} else {
				viewHolder.musicArtist.setText("");
			}
			if (music_album_name != null && !music_album_name.isEmpty()) {
				viewHolder.musicAlbum.setText(music_album_name);
			} else {
				viewHolder.musicAlbum.setText("");
			}
			LogUtils.printLog(
					LogUtils.MusicGenreDetailAdapter,
					"countsongs = "
							+ musicEntry.getMetaInfo().countSong);
		}
		viewHolder.musicName.setGravity(Gravity.CENTER_VERTICAL);
		viewHolder.musicArtist.setGravity(Gravity.CENTER_VERTICAL);
		viewHolder.musicAlbum.setGravity(Gravity.CENTER_VERTICAL);
		viewHolder.musicName.setSingleLine();
		viewHolder.musicArtist.setSingleLine();
		viewHolder.musicAlbum.setSingleLine();
		viewHolder.musicName.setEllipsize(TextUtils.TruncateAt.END);
		viewHolder.musicArtist.setEllipsize(TextUtils.TruncateAt.END);
		viewHolder.musicAlbum.setEllipsize(TextUtils.TruncateAt.END);

		vi.setOnLongClickListener(new OnLongClick(position));
		vi.setOnClickListener(new OnItemClickListener(position));
		// This listener is attached before the checked state is restored, so setChecked may call
		// setSelectItems. The selection list stays the same then because the stored flag already
		// matches.
		viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckChangedListener(position));

		if (longclick) {
			((CheckBox) viewHolder.checkBox).setVisibility(View.VISIBLE);
		} else {
			((CheckBox) viewHolder.checkBox).setVisibility(View.GONE);
		}
		// mCheckPosition has one key per index from 0. The size check keeps get() from returning
		// null, which would fail on unboxing.
		if (longclick && mCheckPosition.size() > position) {
			if(mCheckPosition.get(position)){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
		}
		return vi;
	}

	public static class ViewHolder {

		public TextView musicName;
		public TextView musicArtist;
		public TextView musicAlbum;
		public CheckBox checkBox;
	}

	/**
	 * update file list to adapter use
	 * 
	 * @param fileList
	 *            the updated file list
	 */
	public void addData(final List<ILEntry> fileList) {
		mFileList.clear();
		mFileList.addAll(fileList);
		mSaveFileList.clear();
		mSaveFileList.addAll(fileList);
		// Check flags are only ever added. Old flags are kept and new indexes start false, so
		// loading 5 entries and then 3 still leaves 5 keys.
		for (int i = 0; i < fileList.size(); i++) {
			if(mCheckPosition.get(i) == null){
				mCheckPosition.put(i, false);
			}
		}
	}

	public void refresh() {
		longclick = false;
		clearCheckStatus();

	}

	/**
	 * Unchecks every index and empties the selection, then reports to the handler. Keys stay in
	 * the map.
	 */
	private void clearCheckStatus() {
		LogUtils.printLog("actionbar", "clearCheckStauts "
				+ CurrentMode.currentMode);
		for (int i = 0; i < mCheckPosition.size(); i++) {
			mCheckPosition.put(i, false);
		}
		mSelectItemAryList.clear();
		Message msg = new Message();
		msg.what = 9;
		CurrentMode.currentMode = 10;
		mHandler.sendMessage(msg);

	}

	private class OnCheckChangedListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		private OnCheckChangedListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			setSelectItems(isChecked, position);
		}

	}

	private class OnItemClickListener implements View.OnClickListener {
		int position;

		OnItemClickListener(final int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			if (!longclick) {
				startPlayMusic(position);
			} else {
				boolean checked;
				// Toggles the stored flag. This assumes addData already created a key for this
				// position.
				checked = !mCheckPosition.get(position);
				setSelectItems(checked, position);
			}
		}

	}

	private class OnLongClick implements View.OnLongClickListener {

		OnLongClick(final int position) {
		}

		@Override
		public boolean onLongClick(View arg0) {
			// A long press switches selection mode on or off. Switching it off also clears every
			// check.
			longclick = !longclick;
			notifyDataSetChanged();
			if (!longclick) {
				clearCheckStatus();
			}
			// On entering the mode the long press is left unconsumed, so a click may still follow when
			// the finger lifts; on leaving it the press is consumed.
			return !longclick;
		}

	}

	private void setSelectItems(boolean isChecked, int position) {
		// The selection list changes only when the stored flag actually flips, so setting the same
		// value twice adds no duplicate.
		if (isChecked && !mCheckPosition.get(position)) {
			mSelectItemAryList.add(mFileList.get(position));
		} else if (!isChecked
				&& mCheckPosition.get(position)) {
			mSelectItemAryList.remove(mFileList.get(position));
		}
		mCheckPosition.put(position, isChecked);
		notifyDataSetChanged();
		sendDataToMain();
		LogUtils.printLog("musicselect", isChecked + " "
				+ mSelectItemAryList.size() + " " + mFileList.get(position).getName());
	}

	/**
	 * if user not select all items, then call this method to select all items
	 * if user has select all the items, then this method will cancel his
	 * select.
	 */
	public void selectAll() {
		// Any unchecked index means everything gets selected. If all are checked, everything is
		// cleared and selection mode ends. With {true,false} both become checked; with {true,true}
		// both clear. On an empty list mSelectAll keeps its last value.
		for (int i = 0; i < mFileList.size(); i++) {
			if (!mCheckPosition.get(i)) {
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
			longclick = false;
		}
		sendDataToMain();
		for (int i = 0; i < mFileList.size(); i++) {
			mCheckPosition.put(i, mSelectAll);
		}
		notifyDataSetChanged();
	}

	private void startPlayMusic(int position) {
		MainActivity.setLoadingDialog(
				mContext.getResources().getString(
						R.string.ILMessageTipLoading), false);
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		// The list and position refer to the current, possibly filtered, mFileList. The cast holds
		// because the constructor creates an ArrayList.
		bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath),
				(ArrayList) mFileList);
		bundle.putInt(mContext.getResources().getString(R.string.musicindex),
				position);
		i.putExtras(bundle);
		i.setClass(mContext, AudioPlayerActivity.class);
		mContext.startActivity(i);
	}

	private void sendDataToMain() {
		Message msg = new Message();
		if (mSelectItemAryList.size() > 0) {
			msg.what = 38;
			// The handler receives the adapter's own list, so later selection changes show through
			// msg.obj.
			msg.obj = mSelectItemAryList;
			CurrentMode.currentMode = 38;
		} else {
			msg.what = 9;
			CurrentMode.currentMode = 43;
			msg.obj = mSelectItemAryList;

		}
		mHandler.sendMessage(msg);
	}

	/**
	 * searchFileList(search feature ) when user input the search test, the file
	 * list will be filtered.
	 * 
	 * @param fileList
	 *            the filtered file list.
	 * @param typeText
	 *            the user inputed.
	 */
	public void searchFileList(final List<ILEntry> fileList,
			final String typeText) {
		mFileList.clear();
		// Empty text restores the full list saved by addData; otherwise fileList is shown as
		// given. typeText must not be null.
		if (typeText.equals("")) {
			mFileList.addAll(mSaveFileList);
		} else {
			for (ILEntry fileEntry : fileList) {

				mFileList.add(fileEntry);
			}
		}
		mCheckPosition.clear();
		for (int i = 0; i < mFileList.size(); i++) {
			mCheckPosition.put(i, mSelectItemAryList.contains(mFileList.get(i)));
		}
		notifyDataSetChanged();
	}

}
