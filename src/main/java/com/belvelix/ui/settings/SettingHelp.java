/*
 * A help setting whose action starts UserGuideActivity through an explicit Intent built on the
 * Context passed in.
 */
package com.belvelix.ui.settings;

import android.content.Context;
import android.content.Intent;

import com.belvelix.imationlink.common.UserGuideActivity;
import com.belvelix.ui.dialog.LongTextDialogProxy;

public class SettingHelp implements ILSetting {

	private LongTextDialogProxy mOrientationObserver;
	@Override
	public void doAction(Context mContext, ContactBackup.ILContact context) {
		Intent intent = new Intent();
		intent.setClass(mContext, UserGuideActivity.class);
		mContext.startActivity(intent);
		
	}

	@Override
	public void setOrientationObserver(LongTextDialogProxy proxy) {
		mOrientationObserver = proxy;

	}
}
