/*
 * Shows the photo sort options from a string array in a modal ListPopupWindow and forwards the
 * chosen row's index to the wrapped ILSortStrategy. Each call to sort rebuilds the labels, adapter
 * and popup. In portrait (width below height) the list is a third of the screen height, otherwise
 * two thirds.
 */
package com.belvelix.imationlink.common;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.belvelix.imationlink.R;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;

public class PhotoSortStrategy implements ILSortStrategy {

	private Context mContext;
	private ArrayList<String> mArrayList;
	private ListPopupWindow listPopupWindow;
	private ILSortStrategy mSortCallBack;
	private ListPopupWindowAdapter mListPopupWindowAdapter;
	
	public PhotoSortStrategy(Context context, ILSortStrategy sortCallBack) {
		
		mContext = context;
		mArrayList = new ArrayList<String>();
		mSortCallBack = sortCallBack;
	}
	
	public void sort(int type) {
	
		mArrayList.clear();
		
		String[] fileActions = mContext.getResources().getStringArray(R.array.ILMessageCodeUILayoutPhotoSortItems);
		for (String action : fileActions)
			mArrayList.add(action);

		// A screen 1080 wide and 1920 high is portrait, giving 1920 / 3 = 640. A screen 1920 by
		// 1080 gives 1080 * 2 / 3 = 720.
		if (MainActivity.mScreenWidth < MainActivity.mScreenHeight) {
			mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList,
					mContext, MainActivity.mScreenHeight / 3, listClickCallBack);
		} else {
			mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList,
					mContext, MainActivity.mScreenHeight * 2 / 3,
					listClickCallBack);
		}
		listPopupWindow = new ListPopupWindow(mContext);
		listPopupWindow.setAdapter(mListPopupWindowAdapter);
		mListPopupWindowAdapter.notifyDataSetChanged();

		// off-screen anchor used to position the popup
		View v = new View(mContext);
		// The anchor is never attached to a layout, so its size and right edge are set by hand.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				MainActivity.mScreenWidth, MainActivity.mScreenHeight);

		v.setLayoutParams(params);
		v.setRight(ILUtil.densityPadding(mContext, MainActivity.mScreenWidth));
		listPopupWindow
				.setHorizontalOffset(ILUtil.densityPadding(mContext, MainActivity.mScreenWidth));
		listPopupWindow.setVerticalOffset(ILUtil.densityPadding(mContext, 30));

		listPopupWindow.setAnchorView(v);

		if (MainActivity.mScreenWidth < MainActivity.mScreenHeight) {
			listPopupWindow.setWidth(ILUtil.densityPadding(mContext, 180));
		} else {
			listPopupWindow.setWidth(ILUtil.densityPadding(mContext, 200));
		}

		if (MainActivity.mScreenWidth < MainActivity.mScreenHeight) {
			listPopupWindow.setHeight(MainActivity.mScreenHeight / 3);
		} else {
			listPopupWindow.setHeight(MainActivity.mScreenHeight * 2 / 3);
		}

		listPopupWindow.setModal(true);
		listPopupWindow.show();
		// getListView returns the list only once the popup is showing, so these calls come after
		// show.
		listPopupWindow.getListView().setFastScrollEnabled(true);

		listPopupWindow.getListView().setDivider(null);
		listPopupWindow.getListView().setItemsCanFocus(false);

		listPopupWindow
				.getListView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position indexes the sort labels and is passed on directly as the
						// sort type.
						mSortCallBack.sort(position);

						listPopupWindow.dismiss();
					}
				});
	}
	
	/**
	 * Second route for a pick, used by the adapter rows. Like the list listener it forwards the
	 * position and closes the popup, then logs the chosen label.
	 */
	ListPopupWindowAdapter.ListPopUpWindowCallBack listClickCallBack = new ListPopupWindowAdapter.ListPopUpWindowCallBack() {

		@Override
		public void setListSelected(int position) {
			mSortCallBack.sort(position);

			listPopupWindow.dismiss();
			mListPopupWindowAdapter.notifyDataSetChanged();
			LogUtils.printApplauseLog("Sort", mArrayList.get(position));
		}
	};
}
