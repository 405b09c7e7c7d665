/*
 * Copies each listed entry to a destination folder on the same server with a WebDAV COPY through
 * the Sardine client, and records each entry as a success or a failure in an ILCopyResults. doWork
 * takes the client from the inherited getSardine, checks for cancellation before each entry,
 * copies it, records the outcome and advances progress by the share set in initIncrement. A
 * failure on one entry is logged and the loop moves on, while cancellation stops it and returns
 * the partial results.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILIResult;

import de.aflx.sardine.Sardine;

import java.io.IOException;
import java.util.List;

/**
 * copy files/folders task for the files/folders which locates on server.
 */
public class ILNetCopyWorker extends ILSardineWorker {
	private static final String TAG = "ILNetCopyWorker";

	/**
	 * the list of files/folders to be copied.
	 */
	private List<ILEntry> toBeCopiedList;
	/**
	 * the folder where files/folders to be saved.
	 */
	private ILNetFolder dstFolder;

	private Sardine sardine;

	public ILNetCopyWorker(List<ILEntry> list, ILNetFolder dst, ILCredential account) {
		super(account);
		this.toBeCopiedList = list;
		this.dstFolder = dst;
	}

	@Override
	void initIncrement() {
		// Each processed entry adds an equal share of 100, so 4 entries give 25.0 each.
		increment = 100.0f / toBeCopiedList.size();
	}

	@Override
	ILIResult doWork() {
		sardine = getSardine();
		ILCopyResults result = new ILCopyResults(toBeCopiedList);
		try {
			for (ILEntry e : toBeCopiedList) {
				if (isCancelled) {
					// Throwing leaves the loop for the empty catch below, so the remaining entries
					// are left unrecorded and the partial result is returned.
					throw new ILTaskCancell();
				}
				try {
					if (e.isFolder()) {
						copyFolder(e);
					} else {
						copyFile(e);
					}
					result.addSuccessDstFile(e);
					logNetStatus(true);
				} catch (Throwable exception) {
					Log.e(TAG, "Copy Net Failure:" + exception.toString());
					logNetStatus(false);
					result.addFailSrcFile(e);
				}
				updateProcess();
			}
		} catch (ILTaskCancell cancell) {
		}

		return result;
	}

	/**
	 * copy the file
	 * 
	 * @param file
	 * @throws IOException
	 */
	private void copyFile(final ILEntry file) throws IOException {
		// The target is the destination path plus "/" plus the entry's name, so "/a" and "x.txt"
		// give "/a/x.txt".
		sardine.copy(account.getUri(file.getAbsolutePath_Webdav()), account.getUri(dstFolder.getAbsolutePath_Webdav()
				+ "/" + file.getName()));
	}

	/**
	 * copy the folder with its sub-folders/sub-files
	 * 
	 * @param folder
	 * @throws IOException
	 */
	private void copyFolder(final ILEntry folder) throws IOException {
		sardine.copy(account.getUri(folder.getAbsolutePath_Webdav()), account.getUri(dstFolder.getAbsolutePath_Webdav()
				+ "/" + folder.getName()));
	}

}
