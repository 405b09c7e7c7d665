/*
 * Callbacks for a per-file operation: changed paths, progress by file index, its Future, messages,
 * warnings, screen-off.
 */
package com.belvelix.imationlink.common;

import com.belvelix.entry.ILEntry;

import java.util.List;
import java.util.concurrent.Future;

public interface ILRefreshViewSingleFile {
	void refreshAdapter(List<ILEntry> changePathList);

	void setProgress(int file_index);

	void setFuture(Future<?> future);

	void showMessage(List<ILEntry> itemList, String str);

	void setScreenOff();

    void showWarningMessage(String errorString);
}
