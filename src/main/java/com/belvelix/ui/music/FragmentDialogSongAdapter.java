/*
 * List adapter for a song-picking dialog in which each row shows an entry's name and a checkbox.
 * The selection is kept in a map from file path to ILPlayListSongs, apart from the row views, so
 * it survives when rows are reused. Rows are filled from mFileList, which grows through addData.
 * Tapping a row toggles that entry and refreshes the list, while checking the box directly updates
 * the map. getSecletedSongList copies the selected records out, and setCheckedData preselects
 * songs.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelix.dao.ILPlayListSongs;
import com.belvelix.datamanager.FileWrapper;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentDialogSongAdapter extends BaseAdapter {
	private List<ILEntry> mFileList;
	/**
	 * Each adapter keeps its own inflater, taken from the context it was built with.
	 */
	private LayoutInflater inflater = null;
	private Context mContext;

	private Handler mHandler;
	public boolean bSelected;
	public int bPreviousSelectedPosition;
	public FileWrapper fileWrapper;
	/**
	 * Keyed by song path, so there is one record per path, and entries with the same path share
	 * one checked state.
	 */
	private Map<String, ILPlayListSongs> SelectedSongs;
	public static int mSelectCount = 0;

	public FragmentDialogSongAdapter(Context context, Handler handler) {
		mHandler = handler;
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFileList = new ArrayList<ILEntry>();
		SelectedSongs = new HashMap<String, ILPlayListSongs>();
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

	public static class ViewHolder {
		public LinearLayout fileLayout;
		public TextView fileName;
		public CheckBox checkbox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		// The row's views are looked up once when the row is inflated and then reused through the
		// view tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.music_dialog_songs, null);

			holder = new ViewHolder();
			holder.fileLayout = (LinearLayout) vi.findViewById(R.id.filelist);
			holder.fileName = (TextView) vi.findViewById(R.id.filename);
			holder.checkbox = (CheckBox) vi.findViewById(R.id.checkbox);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		final ILEntry fileEntryWrapper = mFileList.get(position);
		if (position < mFileList.size()) {
			holder.fileName.setText(fileEntryWrapper.getName());
			holder.fileName.setTextColor(mContext.getResources().getColor(R.color.dialog_textcolor));
			holder.fileLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_listview));
			holder.fileName.setSingleLine();
			holder.fileName.setEllipsize(TextUtils.TruncateAt.END);
			vi.setOnClickListener(new OnItemClickListener(position));
			// Listeners are replaced on every bind so a reused row acts on its current position;
			// setChecked below fires the new listener, but it writes back the same state it read
			// from the map.
			holder.checkbox.setOnCheckedChangeListener(new onMusicCheckClick(position));

			// The checkbox state comes from the map, not from the view.
			if (SelectedSongs.containsKey(mFileList.get(position).getPath())) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
		}

		return vi;
	}

	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;
		private boolean isChecked;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Toggles the entry: an unselected path becomes selected and a selected one is
			// cleared, then the refresh redraws the checkbox.
			if (!SelectedSongs.containsKey(mFileList.get(mPosition).getPath())) {
				isChecked = true;
			} else {
				isChecked = false;
			}
			setSongCheckState(isChecked, mPosition);

			notifyDataSetChanged();
		}
	}

	private class onMusicCheckClick implements CompoundButton.OnCheckedChangeListener {

		private int mPosition;

		public onMusicCheckClick(int position) {
			mPosition = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only changes on a view that is currently shown update the map.
			if (buttonView.isShown()) {
				setSongCheckState(isChecked, mPosition);
			}
		}

	}

	private void setSongCheckState(boolean checked, int position) {
		// Builds a new record each time; when selecting, an existing record for the same path is
		// kept, so one preloaded by setCheckedData is not replaced.
		ILPlayListSongs ChooseSong = new ILPlayListSongs();
		ChooseSong.song_path = mFileList.get(position).getPath();
		ChooseSong.song_title = mFileList.get(position).getName();
		if (checked) {
			if (!SelectedSongs.containsKey(ChooseSong.song_path)) {
				SelectedSongs.put(ChooseSong.song_path, ChooseSong);
			}
		} else {
			SelectedSongs.remove(ChooseSong.song_path);
		}
	}

	public List<ILPlayListSongs> getSecletedSongList() {
		List<ILPlayListSongs> mSelectItemsList = new ArrayList<ILPlayListSongs>();
		// The order follows the HashMap's key iteration, not the order of the list.
		Set<String> keySet = SelectedSongs.keySet();
		for (String key : keySet) {
			mSelectItemsList.add(SelectedSongs.get(key));
		}
		return mSelectItemsList;
	}

	/**
	 * list public method add data
	 */
	public void addData(List<ILEntry> fileList) {
		// Appends to the list; existing entries and selections are kept.
		for (ILEntry ilEntry : fileList) {
			mFileList.add(ilEntry);
		}
		notifyDataSetChanged();
	}

	public void setCheckedData(ILPlayListSongs song) {
		// Overwrites any record that has the same path.
		SelectedSongs.put(song.song_path, song);
	}

	public static interface DialogListAdapterCallbacks {
		public void onChangeOkButtonStatus(boolean visibility);
	}

}
