/*
 * Turns a settings menu label into the ILSetting object that handles it. The label is compared,
 * ignoring case, against strings read from the application resources, and most matches are logged
 * through LogUtils before the handler is built.
 */
package com.belvelix.ui.settings;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

public class SettingFactory {

	/**
	 * Returns a new handler for the matched label. It returns null for the version entry, whose
	 * label is its resource text plus a newline, "V" and the version name. Any other label throws
	 * IllegalArgumentException, and a null selection throws NullPointerException at the first
	 * comparison.
	 */
	public static ILSetting createSettingState(String selection) {

		// Stays null only on the version branch, so a caller that goes on to call doAction has to
		// check for null first.
		ILSetting settingState = null;
		// Each comparison reads the string from resources again, so a match follows the text of
		// the locale currently in effect.
		if (selection.equalsIgnoreCase(ILApplication.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutBackup))) {
			LogUtils.printApplauseLog("Settings BackUp Click", "Settings BackUp Click");
			settingState = new SettingBackup();
		} else if (selection.equalsIgnoreCase(ILApplication.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutLINKCenterAdmin))) {
			LogUtils.printApplauseLog("Settings Link Center Admin Click", "Settings Link Center Admin Click");
			settingState = new SettingLINKCenterAdmin();
		} else if (selection.equalsIgnoreCase(ILApplication.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutAbout))) {
			LogUtils.printApplauseLog("Settings Click About", "Settings Click About");
			settingState = new SettingAbout();
		} else if (selection.equalsIgnoreCase(ILApplication.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutHelp))) {
			LogUtils.printApplauseLog("Settings Click Help", "Settings Click Help");
			settingState = new SettingHelp();
		} else if (selection.equalsIgnoreCase(ILApplication.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutHelp))) {
			LogUtils.printApplauseLog("Settings Click Help", "Settings Click Help");
			settingState = new SettingHelp();
		} else if (selection.equalsIgnoreCase(ILApplication.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutContact))) {

			settingState = new ContactBackup();
		} else if (selection.equalsIgnoreCase(ILApplication.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutVersion)
				+ "\nV" + ILUtil.getVersionName())) {
			// the version entry has no setting action
		} else {
			throw new IllegalArgumentException("Selection doesnot exist");
		}
		return settingState;
	}

}
