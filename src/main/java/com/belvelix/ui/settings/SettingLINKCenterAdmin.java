/*
 * A setting handler for the LINK Center Admin entry: doAction has an empty body, and
 * setOrientationObserver stores the proxy in a field.
 */
package com.belvelix.ui.settings;

import android.content.Context;

import com.belvelix.ui.dialog.LongTextDialogProxy;

public class SettingLINKCenterAdmin implements ILSetting {

	private LongTextDialogProxy mOrientationObserver;

	@Override
	public void doAction(Context mContext, ContactBackup.ILContact context) {
		
	}

	@Override
	public void setOrientationObserver(LongTextDialogProxy proxy) {
		mOrientationObserver = proxy;

	}

}
