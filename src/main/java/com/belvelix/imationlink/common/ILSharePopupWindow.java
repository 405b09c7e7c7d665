/*
 * A modal ListPopupWindow for sharing whose placement and size are fixed in the constructor from
 * MainActivity's screen dimensions, and which can grey out share targets according to the file
 * types being shared. setAdapter keeps the adapter so blockSocialMedia can pass disable modes to
 * it; that adapter must be set before blockSocialMedia runs.
 */
package com.belvelix.imationlink.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.belvelix.entry.ILEntry;
import com.belvelix.util.ILFileExtensionType;
import com.belvelix.util.ILUtil;

import java.util.ArrayList;
import java.util.List;

public class ILSharePopupWindow extends ListPopupWindow {

	private ListPopupWindowAdapter listAdapter;

	public ILSharePopupWindow(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		View v = new View(context);

		int screenWidth = MainActivity.mScreenWidth;
		int screenHeight = MainActivity.mScreenHeight;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth, screenHeight);
		v.setLayoutParams(layoutParams);
		v.setRight(ILUtil.densityPadding(context, screenWidth));

		setHorizontalOffset(ILUtil.densityPadding(context, screenWidth));
		setVerticalOffset(ILUtil.densityPadding(context, 30));
		setAnchorView(v);
		if (screenWidth < screenHeight) {
			setWidth(ILUtil.densityPadding(context, 180));
		} else {
			setWidth(ILUtil.densityPadding(context, 200));
		}
		// Portrait uses half the screen height (1920 tall gives 960), landscape two thirds.
		if (screenWidth < screenHeight) {
			setHeight(screenHeight / 2);
		} else {
			setHeight(screenHeight * 2 / 3);
		}
		setModal(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter other than ListPopupWindowAdapter fails this cast.
		listAdapter = (ListPopupWindowAdapter)adapter; 
	}
	
	public void blockSocialMedia(List<ILEntry> fileInfoItems){
		List<ILFileExtensionType> fileExtensionType = new ArrayList<ILFileExtensionType>();
		fileExtensionType.addAll(ILUtil.containsType(fileInfoItems));
		
		// Each type maps to an adapter disable mode, not a row: music uses mode 0 (rows 3 and 4),
		// videos mode 3 (row 4), folders mode 1 (rows 2 to 7); photos disable nothing.
		for(ILFileExtensionType type : fileExtensionType){
			if(type.equals(ILFileExtensionType.PHOTOS)){
				//nop., do enable all
			}else if(type.equals(ILFileExtensionType.MUSIC)){
				listAdapter.disableItem(0);
			}else if(type.equals(ILFileExtensionType.VIDEOS)){
				listAdapter.disableItem(3);
			}else if(type.equals(ILFileExtensionType.FOLDER)){
				listAdapter.disableItem(1);
			}
		}
		// When fewer types come back than entries were given, mode 0 is applied as well.
		if(fileExtensionType.size() < fileInfoItems.size()){
			listAdapter.disableItem(0);
		}
		listAdapter.notifyDataSetChanged();
	}
}
