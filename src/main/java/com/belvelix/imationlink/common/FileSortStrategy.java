/*
 * Shows a modal popup list of sort options, loaded from a string array resource, and passes the
 * chosen row index to the ILSortStrategy given at construction. sort builds a fresh
 * ListPopupWindowAdapter and ListPopupWindow on each call, sizing both from MainActivity's screen
 * dimensions. A choice can arrive through the list view's item listener or through the adapter's
 * row callback; each path forwards the index and dismisses the popup.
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

public class FileSortStrategy implements ILSortStrategy{
	private ListPopupWindow listPopupWindow;
	private ListPopupWindowAdapter mListPopupWindowAdapter;
	private ArrayList<String> mArrayList;
	private Context mContext;
	private ILSortStrategy mSortCallBack;
	public FileSortStrategy (Context context,ILSortStrategy sortCallBack){
		mContext = context;
		mArrayList = new ArrayList<String>();
		mSortCallBack = sortCallBack;
	}	
	@Override
	public void sort(int position) {
		mArrayList.clear();
        
        String[] sortItems = mContext.getResources().getStringArray(R.array.ILMessageCodeUILayoutFileSortItems);

		for (String item : sortItems) {
			mArrayList.add(item);
		}
		// Portrait is taken as width below height; the adapter then gets a third of the screen
		// height, otherwise two thirds, matching setHeight further down so its row height math
		// fits the popup (a 1920 tall portrait screen gives 640).
		if (MainActivity.mScreenWidth < MainActivity.mScreenHeight) {
			mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList, mContext,
		    		MainActivity.mScreenHeight/3,listClickCallBack);
        }	else{
        	mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList, mContext,
        			MainActivity.mScreenHeight*2/3,listClickCallBack);
        }
        listPopupWindow = new ListPopupWindow(mContext);
        listPopupWindow.setAdapter(mListPopupWindowAdapter);
        mListPopupWindowAdapter.notifyDataSetChanged();
        // An unattached view sized to the whole screen serves as the anchor; the popup's place
        // comes from it and the offsets set next, each passed through ILUtil.densityPadding.
        View v = new View(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						MainActivity.mScreenWidth,MainActivity.mScreenHeight);
		v.setLayoutParams(layoutParams);
		v.setRight(ILUtil.densityPadding(mContext, MainActivity.mScreenWidth));
        listPopupWindow.setHorizontalOffset(ILUtil.densityPadding(mContext, MainActivity.mScreenWidth));
		listPopupWindow.setVerticalOffset(ILUtil.densityPadding(mContext, 30));
        listPopupWindow.setAnchorView(v);		
		if(MainActivity.mScreenWidth < MainActivity.mScreenHeight){
            listPopupWindow.setWidth(ILUtil.densityPadding(mContext, 180));
		}
		else{
            listPopupWindow.setWidth(ILUtil.densityPadding(mContext, 200));
		}
		if (MainActivity.mScreenWidth < MainActivity.mScreenHeight) {
			listPopupWindow.setHeight(MainActivity.mScreenHeight/3);
        }	
		else{
			listPopupWindow.setHeight(MainActivity.mScreenHeight*2/3);
		}
        listPopupWindow.setModal(true);
        // show must come first, because ListPopupWindow creates its list view only when shown, so
        // getListView is used after it.
        listPopupWindow.show();      	
		listPopupWindow.getListView().setFastScrollEnabled(true);
		listPopupWindow.getListView().setDivider(null);
		listPopupWindow.getListView().setItemsCanFocus(false);
		listPopupWindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
			     mSortCallBack.sort(position);
			     listPopupWindow.dismiss();
			}
		});
	}
	/**
	 * Row callback from the adapter; besides forwarding and dismissing it logs the chosen label,
	 * so clickPosition must be a valid index into mArrayList.
	 */
	ListPopupWindowAdapter.ListPopUpWindowCallBack listClickCallBack =
		 new ListPopupWindowAdapter.ListPopUpWindowCallBack() {
			@Override
			public void setListSelected(int clickPosition) {
				mSortCallBack.sort(clickPosition);
			    listPopupWindow.dismiss();
			    LogUtils.printApplauseLog("Sort", mArrayList.get(clickPosition));
			}
	};	
}
