package com.belvelix.ui.settings;

import android.content.Context;

import com.belvelix.ui.dialog.LongTextDialogProxy;

// setting action need be define in inherited classes
public interface ILSetting {	
	/**
	 * Starts the setting's action; settings that produce no result ignore callback.
	 */
	void doAction(Context ctx,ContactBackup.ILContact callback);
	void setOrientationObserver(LongTextDialogProxy observer);
}
