/*
 * Feeds a photo grid from three parallel lists: the entries on screen, a saved copy of the full
 * list used to restore the view after a search, and one selection flag per on-screen position.
 * addData and searchFileList replace the shown entries, keep the flags already held and add
 * unselected ones for new positions. clearData, selectAll and removeData reset flags in bulk.
 * getView sizes each thumbnail square to the grid's column width, loads it, prints its creation
 * date and shows the check icon from the flag at that position. Flags match entries by position
 * only.
 */
package com.belvelix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.datamanager.PhotoWrapper;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoGridAdapter extends BaseAdapter {

	/**
	 * Entries currently shown; getCount and getView read this list.
	 */
	private ArrayList<ILEntry> entryAryList;
	/**
	 * Copy of the full list, refilled by addData and restored when a search key is empty.
	 */
	private ArrayList<ILEntry> mSaveFileList;

	private PhotoWrapper photoWrapper;
	/**
	 * One flag per position; a single wrapper object may sit at many positions, which works
	 * because this class replaces wrappers instead of changing their flag.
	 */
	private ArrayList<PhotoWrapper> mSelectAryList;
	/**
	 * Inflater from the context this adapter was constructed with.
	 */
	private LayoutInflater inflater = null;
	private SimpleDateFormat dateFormatter;
	private PhotoWrapper mPhotoWrapper;

	public PhotoGridAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		entryAryList = new ArrayList<ILEntry>();
		mSaveFileList = new ArrayList<ILEntry>();
		mSelectAryList = new ArrayList<PhotoWrapper>();
		// Formats dates such as "5 Mar" in English whatever the device locale.
		dateFormatter = new SimpleDateFormat("d MMM", Locale.ENGLISH);
	}

	public void addData(List<ILEntry> fileList) {
		entryAryList.clear();
		mSaveFileList.clear();
		for (ILEntry ilEntry : fileList) {
			entryAryList.add(ilEntry);
			mSaveFileList.add(ilEntry);

			// Callers pass the same list with a page appended, so the flags already held stay
			// with their entries; only the new positions get one.
			if (mSelectAryList.size() < entryAryList.size()) {
				mPhotoWrapper = new PhotoWrapper();
				mPhotoWrapper.bPhotoSelected = false;
				mSelectAryList.add(mPhotoWrapper);
			}
		}
	}

	/**
	 * Removes the given entries from the shown list, resets every flag to unselected, and makes
	 * the saved copy equal to what remains shown, so entries hidden by a search are dropped from
	 * it.
	 */
	public void clearData(List<ILEntry> deleteFileList) {
		entryAryList.removeAll(deleteFileList);
		this.notifyDataSetChanged();
		photoWrapper = new PhotoWrapper();
		photoWrapper.bPhotoSelected = false;
		mSelectAryList.clear();
		for (int i=0;i<entryAryList.size();i++) {
			mSelectAryList.add(photoWrapper);
		}
		mSaveFileList.clear();
		mSaveFileList.addAll(entryAryList);
	}

	@Override
	public int getCount() {
		return entryAryList == null ? 0 : entryAryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		View v = convertView;
		// The cast requires the parent to be a GridView.
		GridView gridView = (GridView) parent;

		// Views are recycled, with their child views kept in a ViewHolder tag.
		if (convertView == null) {

			v = inflater.inflate(R.layout.photo_gridview_item, null);
			viewHolder = new ViewHolder();

			viewHolder.photoThumb = (ILImageView) v
					.findViewById(R.id.photothumb);
			viewHolder.photoDate = (TextView) v.findViewById(R.id.photodate);
			viewHolder.selectIcon = (ImageView) v.findViewById(R.id.checkitem);

			v.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		if (entryAryList != null) {
			ILEntry entry = entryAryList.get(position);

			// The thumbnail side equals the column width, so each cell is square.
			int SCALED = gridView.getColumnWidth();

			RelativeLayout.LayoutParams photoThumb_Params = (RelativeLayout.LayoutParams) viewHolder.photoThumb
					.getLayoutParams();
			photoThumb_Params.width = SCALED;
			photoThumb_Params.height = SCALED;
			viewHolder.photoThumb.setLayoutParams(photoThumb_Params);

			int defaultResource = R.drawable.photo_grid_default;
			viewHolder.photoThumb.setImageFileByResolution(entry, 200, 200,
					defaultResource, defaultResource, null);

			Date fileCreateDate = entry.getMetaInfo().file_created;
			String date = "None";
			if (fileCreateDate != null)
				date = dateFormatter.format(fileCreateDate);
			viewHolder.photoDate.setText(date);

			// When no flag exists yet for the position, the icon stays as the recycled view left
			// it.
			if (mSelectAryList.size() > position) {
				PhotoWrapper photoWrapper = mSelectAryList.get(position);
				if (photoWrapper.bPhotoSelected) {
					viewHolder.selectIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.selectIcon.setVisibility(View.GONE);
				}
			}
		}

		return v;
	}

	public static class ViewHolder {
		public ILImageView photoThumb;
		public TextView photoDate;
		public ImageView selectIcon;
	}

	public void setRefreshAdapter(int position, boolean bSelect) {
		mPhotoWrapper = new PhotoWrapper();
		if (bSelect)
			mPhotoWrapper.bPhotoSelected = true;
		else
			mPhotoWrapper.bPhotoSelected = false;
		// A position of -1 sets every flag; any other value must be a valid flag index.
		if (position == -1) {
			for (int i = 0; i < mSelectAryList.size(); i++) {
				mSelectAryList.set(i, mPhotoWrapper);
			}
		} else {
			mSelectAryList.set(position, mPhotoWrapper);
		}
		this.notifyDataSetChanged();
	}

	public void removeData(ArrayList<Integer> selectedList) {

		// Walks the positions from last to first so a removal does not shift those still to come;
		// with [2, 5] it removes 5 then 2, which needs the list in ascending order.
		for (int i = selectedList.size() - 1; i >= 0; i--) {
			int position = selectedList.get(i);
			// The entry removed from the shown list is also removed from the saved copy.
			mSaveFileList.remove(entryAryList.remove(position));
		}
		// The flag list keeps its size here; all flags just become unselected.
		setRefreshAdapter(-1, false);
	}

	public void searchFileList(List<ILEntry> fileList, String key) {
		entryAryList.clear();
		// An empty key restores the saved copy; the key must not be null.
		if (key.equals("")) {
			entryAryList.addAll(mSaveFileList);
		} else {
			for (ILEntry ilEntry : fileList) {
				entryAryList.add(ilEntry);
			}
		}

		photoWrapper = new PhotoWrapper();
		photoWrapper.bPhotoSelected = false;
		// Search pages arrive appended to the same list, so only the new positions get a flag.
		for (int i = mSelectAryList.size(); i < entryAryList.size(); i++) {
			mSelectAryList.add(photoWrapper);
		}

		this.notifyDataSetChanged();
	}

	public void clearData() {
		entryAryList.clear();
		// Emptying the flags too means the next addData creates a fresh unselected flag for every
		// entry.
		mSelectAryList.clear();
		mSaveFileList.clear();
	}

	public void selectAll(boolean isAll) {
		photoWrapper = new PhotoWrapper();
		if (isAll) {
			photoWrapper.bPhotoSelected = true;
		} else {
			photoWrapper.bPhotoSelected = false;
		}
		mSelectAryList.clear();
		// One shared wrapper fills a flag for every shown entry.
		for (int i = 0; i < entryAryList.size(); i++) {
			mSelectAryList.add(photoWrapper);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Stores the checked state in a field only; changing it redraws nothing.
	 */
	public class CheckableLayout extends FrameLayout implements Checkable {

		private boolean mChecked;

		public CheckableLayout(Context context) {
			super(context);
		}

		@Override
		public void setChecked(boolean isChecked) {
			mChecked = isChecked;
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void toggle() {
			this.setChecked(!mChecked);
		}
	}

}
