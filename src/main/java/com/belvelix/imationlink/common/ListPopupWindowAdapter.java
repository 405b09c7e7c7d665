/*
 * Backs the app's popup menus: renders each string label as a fixed-height row, greys out and
 * disables rows listed in disableList, and reports taps through ListPopUpWindowCallBack. Row
 * height divides the height given at construction, less a 30-unit padding, among all labels so the
 * rows fill the popup. disableItem adds row indexes for a named mode, and the tapped row is kept
 * in the shared preference listClickPosition, which drives the black highlight in every adapter
 * instance not in mode 1.
 */
package com.belvelix.imationlink.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPopupWindowAdapter extends BaseAdapter {
	
	/**
	 * Mode keys for disableItem, not row indexes.
	 */
	public static final int DISABLE_MUSIC_ONLY = 0;
	public static final int DISABLE_HAS_FOLDER = 1;
	public static final int DISABLE_IMAGE_ONLY = 2;
	public static final int DISABLE_VIDEO_ONLY = 3;
	
	/**
	 * Rows disabled per mode: folders 2 to 7, music 3 and 4, video 4.
	 */
	private List<Integer> disableList_folder = Arrays.asList(new Integer[]{2,3,4,5,6,7});
	
	//music only
	private List<Integer> disableList_file = Arrays.asList(new Integer[]{3,4});
	
	//video only
	private List<Integer> disableList_videofile = Arrays.asList(new Integer[]{4});
	
	/**
	 * Grows with each disableItem call and is only emptied in the constructor; duplicates do no
	 * harm because lookups only test membership.
	 */
	private List<Integer> disableList = new ArrayList<Integer>();
	private Context mContext;
	private ArrayList<String> mArrayList;
	private int mHeight;
	ListPopUpWindowCallBack mCallBack;
	/**
	 * Set by setMode; a value of 1 turns off row click handling and the highlight.
	 */
	private int popupWindowMode;
	public int mListClickPosition = -1;

	public ListPopupWindowAdapter (ArrayList<String> list, Context context, int height,
			ListPopUpWindowCallBack callBack) { 
		mArrayList = list;
		mContext = context;
		mHeight = height;
		disableList.clear();
		mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return (null == mArrayList) ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return (null == mArrayList) ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(); 
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.popup_listview,
					null, false);
			 holder.itemlayout = (RelativeLayout) convertView.findViewById(R.id.listlayout);
			 holder.itemTextView = (TextView) convertView.findViewById(R.id.itemTextView);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Integer share of the usable height: with a height of 640, densityPadding returning 60
		// and five labels, each row is 116 high.
		holder.itemTextView.setHeight((mHeight-ILUtil.densityPadding(mContext, 30))/(mArrayList.size()));
		holder.itemlayout.setFocusable(false);
		holder.itemlayout.setFocusableInTouchMode(false);
		holder.itemTextView.setFocusable(false);
		holder.itemTextView.setFocusableInTouchMode(false);
		holder.itemTextView.setClickable(false);
		holder.itemTextView.setPadding(30, 0, 0, 0);
		holder.itemTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		if (null != mArrayList) {
			String itemName = mArrayList.get(position);
			if ( null != holder.itemTextView) {
				holder.itemTextView.setText(itemName);
				holder.itemTextView.setTextColor(Color.WHITE);
			}
		}
		
		// Disabled rows keep their label but switch to black text, and isEnabled reports them as
		// disabled to the list.
		for(int i : disableList){
			if(position == i){
				holder.itemTextView.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}
		// mode 1 gets neither click handling nor the selected-item highlight
		if (popupWindowMode != 1) {
			holder.itemlayout.setOnClickListener(new OnItemClickListener(position));
				// Position 0 is highlighted while nothing has been stored yet, since 0 is the
				// default.
				if (MySharedPreferences.getIntData("listClickPosition", 0) == position) {
					holder.itemlayout.setBackgroundColor(Color.BLACK);
				} else {
					holder.itemlayout.setBackgroundColor(mContext.getResources().getColor(R.color.listpopupwindow));
				}
			
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		for(int i : disableList ){
			if( position == i){
				return false;
			}
		}
		return true;
	}
	
	public void disableItem(int mode){
		
		LogUtils.printLog("popupwindow", "mode " + mode);
		// Mode 2 (image only) adds nothing; unknown modes also add nothing but still refresh.
		switch (mode) {
		case DISABLE_MUSIC_ONLY:
			for(int i = 0; i < disableList_file.size(); i++){
				disableList.add(disableList_file.get(i));
			}
			break;
		case DISABLE_HAS_FOLDER:
			for(int i = 0; i < disableList_folder.size(); i++){
				disableList.add(disableList_folder.get(i));
			}
			break;
			
		case DISABLE_IMAGE_ONLY:
			break;
		case DISABLE_VIDEO_ONLY:
			for(int i = 0; i < disableList_videofile.size(); i++){
				disableList.add(disableList_videofile.get(i));
			}
			break;
		default:
			break;
		}
		notifyDataSetChanged();
	}
	public void setMode(int mode) {
		popupWindowMode = mode;
	}
	private class ViewHolder {

		public RelativeLayout itemlayout;
		TextView itemTextView;
	}
	
	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;

		}

		@Override
		public void onClick(View v) {
			LogUtils.printLog("listpopupwindows", "clickPosition " + mPosition);
			// Stored before the callback so the highlight follows the tap on the next redraw,
			// including in other adapters that read the same key.
			mListClickPosition = mPosition;
			MySharedPreferences.setIntData("listClickPosition",
					mListClickPosition);
			mCallBack.setListSelected(mPosition);
		}

	}
	
	/**
	 * Implemented by the popup owners to receive the tapped row index.
	 */
	public interface ListPopUpWindowCallBack {

		void setListSelected(int clickPosition);

	}
}
