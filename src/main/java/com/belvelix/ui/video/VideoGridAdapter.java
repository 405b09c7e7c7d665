/*
 * Supplies grid cells for video entries, each showing a square thumbnail, the name, the duration
 * and a check icon. Three lists are kept: entryAryList drives what is shown, mSaveAryList copies
 * the last list given to addData, and mSelectAryList holds one selection flag per position. Flags
 * are matched to entries by index only, so any call that reorders, filters or removes entries
 * without rebuilding the flags makes them point at other entries; removeData resets them all for
 * that reason. Every method that changes a flag stores a new VideoWrapper instead of changing an
 * existing one.
 */
package com.belvelix.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.datamanager.VideoWrapper;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Inflater from the context this adapter was constructed with.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Set once in the constructor: true for any file root other than the local file service.
	 */
	private boolean serverRoot;
	private List<ILEntry> entryAryList;
	private VideoWrapper mVideoWrapper;
	/**
	 * Indexed like entryAryList, but its length can differ from it, so readers must check the size
	 * first.
	 */
	private ArrayList<VideoWrapper> mSelectAryList;
	private ArrayList<ILEntry> mSaveAryList;
	private SimpleDateFormat dateFormatter;

	public VideoGridAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		entryAryList = new ArrayList<ILEntry>();
		mSaveAryList = new ArrayList<ILEntry>();
		mSelectAryList = new ArrayList<VideoWrapper>();
		dateFormatter = new SimpleDateFormat("M/d/yyyy");

		checkIfFileRootServer();
	}

	private void checkIfFileRootServer() {
		if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
			serverRoot = false;
		} else {
			serverRoot = true;
		}
	}

	/**
	 * Replaces the entries and the saved copy. Only positions without a flag get an unselected
	 * one; mSelectAryList is not cleared here.
	 */
	public void addData(List<ILEntry> fileList) {
		LogUtils.printLog("videoSelect", "addData");

		entryAryList.clear();
		mSaveAryList.clear();
		
		for (ILEntry ilEntry : fileList) {
			entryAryList.add(ilEntry);
			mSaveAryList.add(ilEntry);

			// Callers pass the same list with a page appended, so the flags already held stay
			// with their entries; only the new positions get one.
			if (mSelectAryList.size() < entryAryList.size()) {
				// Example: with 10 flags held and a 25-entry list, the size check fails for the
				// first 10 entries and passes for the next 15, so 15 unselected wrappers are
				// appended.
				mVideoWrapper = new VideoWrapper();
				mVideoWrapper.bVideoSelected = false;
				mSelectAryList.add(mVideoWrapper);
			}
		}

	}

	@Override
	public int getCount() {
		return entryAryList == null ? 0 : entryAryList.size();
	}

	/**
	 * Returns the boxed position, not the entry; callers that need the entry must look it up by
	 * position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// builds the grid cell for each video entry
	@SuppressLint("NewApi")
	public View getView(final int position, View rowView, ViewGroup parent) {
		View vi = rowView;
		GridView mgv = (GridView) parent;
		final ViewHolder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.video_gridview_item, null);
			holder = new ViewHolder();
			holder.VideoThumb = (ILImageView) vi.findViewById(R.id.photothumb);
			holder.VideoName = (TextView) vi.findViewById(R.id.videoname);
			holder.VideoDutaion = (TextView) vi.findViewById(R.id.duration);
			holder.selectIcon = (ImageView) vi.findViewById(R.id.checkitem);
			
			vi.setTag(holder);
		} else {
			// A recycled cell keeps its holder, so every field shown below must be set again or it
			// keeps the previous entry's value.
			holder = (ViewHolder) vi.getTag();
		}

		if (entryAryList != null) {
			ILEntry currentEntry = entryAryList.get(position);

			// Both width and height take the column width, which keeps each thumbnail square
			// whatever the screen size.
			int photoSize = mgv.getColumnWidth();
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.VideoThumb.getLayoutParams();
			param.width = photoSize;
			param.height = photoSize;
			holder.VideoThumb.setLayoutParams(param);
			if (serverRoot) {
				holder.VideoThumb.setImageFileByResolution(currentEntry, photoSize, photoSize,
						R.drawable.video_grid_default, R.drawable.video_grid_default, null);
			} else {
				holder.VideoThumb.setImageFileByResolution(currentEntry, photoSize, photoSize,
						R.drawable.video_grid_default, R.drawable.video_grid_default, null);
			}

			String vidoename = currentEntry.getName();
			holder.VideoName.setText(vidoename);

			// A negative duration is shown as blank; otherwise milliseconds become whole seconds
			// before formatting, e.g. 125000 / 1000 = 125 seconds.
			if (currentEntry.getMetaInfo().media_duration_long < 0) {
				holder.VideoDutaion.setText("");
			} else {
				holder.VideoDutaion.setText(ILUtil.convertSecondsToHMmSs(currentEntry.getMetaInfo().media_duration_long / 1000));
			}

			// When there are fewer flags than entries the icon is left untouched, so a recycled
			// cell shows whatever its last entry had.
			if (mSelectAryList.size() > position) {
				
				VideoWrapper bSelect = mSelectAryList.get(position);

				if (position == 0) {
					LogUtils.printLog("videoSelect", ""+ mSelectAryList.get(position).getmVideoName());
				}

				if(bSelect.bVideoSelected == true){
					holder.selectIcon.setVisibility(View.VISIBLE);
				}else{
					holder.selectIcon.setVisibility(View.GONE);
				}
			}
		}

		return vi;
	}

	/**
	 * Position -1 means every flag; any other position must already exist in mSelectAryList or set
	 * throws IndexOutOfBoundsException.
	 */
	public void setRefreshAdapter(int position, boolean isCheck) {

		LogUtils.printLog("videoSelect", "position " + position+" "+isCheck);

		mVideoWrapper = new VideoWrapper();
		if (isCheck) {
			mVideoWrapper.bVideoSelected = true;
		} else {
			mVideoWrapper.bVideoSelected = false;
		}

		if(position == -1){
			for(int i = 0; i < mSelectAryList.size(); i++){
				// All positions then share one wrapper instance, which is correct only because
				// wrappers are replaced, never changed in place.
				mSelectAryList.set(i,mVideoWrapper);
			}
		}else{
			mSelectAryList.set(position, mVideoWrapper);
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Entries are matched by path. The flag list is not shortened, but every flag is cleared
	 * afterwards, since positional flags would no longer line up with the shifted entries.
	 */
	public void removeData(ArrayList<ILEntry> selectILEntry) {
		for(int i = 0; i < selectILEntry.size(); i++){
			for(int j = 0; j < entryAryList.size(); j++){
				if(selectILEntry.get(i).getPath().equals(entryAryList.get(j).getPath())){
					entryAryList.remove(j);
				}
			}
		}
		
		setRefreshAdapter(-1, false);
	}

	/**
	 * Only the shown entries change; flags and the saved copy stay as they were, so existing flags
	 * now apply to whichever filtered entry sits at each index.
	 */
	public void searchFileList(List<ILEntry> mFileList) {
		entryAryList.clear();
		entryAryList.addAll(mFileList);

		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the grid keeps its old cells until the caller
	 * refreshes it.
	 */
	public void clearData() {
		LogUtils.printLog("videoSelect", "clearData");

		entryAryList.clear();
		mSelectAryList.clear();
		mSaveAryList.clear();
	}

	/**
	 * Rebuilds the flags to exactly one per shown entry, all sharing one wrapper.
	 */
	public void selectAll(boolean bSelectAll) {
		mVideoWrapper = new VideoWrapper();
		if (bSelectAll) {
			mVideoWrapper.bVideoSelected = true;
		} else {
			mVideoWrapper.bVideoSelected = false;
		}
		
		mSelectAryList.clear();
		
		for (int i = 0; i < entryAryList.size(); i++) {
			mSelectAryList.add(mVideoWrapper);
		}
		
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView VideoName;
		public ImageView selectIcon;
		public ILImageView VideoThumb;
		public TextView VideoDutaion;
	}

}
