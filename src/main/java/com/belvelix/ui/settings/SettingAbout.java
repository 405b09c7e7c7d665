/*
 * Starts PDFActivity from the given context when the About setting runs. The contact callback is
 * ignored, and the orientation observer is only stored.
 */
package com.belvelix.ui.settings;

import android.content.Context;
import android.content.Intent;

import com.belvelix.imationlink.common.PDFActivity;
import com.belvelix.ui.dialog.LongTextDialogProxy;

public class SettingAbout implements ILSetting{
	private LongTextDialogProxy mOrientationObserver;
	
	@Override
	public void doAction(Context context,final ContactBackup.ILContact callBack) {
		Intent i = new Intent();
		i.setClass(context, PDFActivity.class);
		context.startActivity(i);
	}

	@Override
	public void setOrientationObserver(LongTextDialogProxy observer) {
		mOrientationObserver = observer;
	}

}
