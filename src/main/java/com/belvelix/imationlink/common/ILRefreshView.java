/*
 * Callbacks for a list screen: refresh, delete given entries, toggle select-all, open menu popup.
 */
package com.belvelix.imationlink.common;

import android.view.MenuItem;

import com.belvelix.entry.ILEntry;

import java.util.List;

public interface ILRefreshView {
	void refreshAdapter();

	void deleteFiles(List<ILEntry> deleteFiles);

	void selectAll(boolean flag);

	void onCreatePopupWindow(MenuItem item);
}
