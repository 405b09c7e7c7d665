/*
 * Deletes every listed entry on the server with a WebDAV DELETE through Sardine, and reports the
 * batch as all-or-nothing. The first exception stops the loop, marks the whole list as failed and
 * sets an error. The error is not-found for server-reported errors and a network I/O error
 * otherwise.
 */
package com.belvelix.worker;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILDeleteResults;
import com.belvelix.worker.result.ILIResult;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.impl.SardineException;

import java.io.IOException;
import java.util.List;

public class ILNetDeleteWorker extends ILSardineWorker {

	private List<ILEntry> deleteList;

	private Sardine sardine;

	private ILDeleteResults result;

	public ILNetDeleteWorker(List<ILEntry> deleteList,ILCredential account) {
		super(account);
		this.deleteList = deleteList;
		
	}

	@Override
	void initIncrement() {
	}

	@Override
	ILIResult doWork() {
		sardine = getSardine();
		result = new ILDeleteResults(deleteList);
		try {
			for (ILEntry e : deleteList) {
				if (e.isFolder()) {
					deleteFolder(e);
				} else {
					deleteFile(e);
				}
			}
			logNetStatus(true);
			// Success is recorded for the whole list only after every delete has returned.
			result.addSuccessDelFiles(deleteList);
		} catch (SardineException e) {
			logNetStatus(false);
			// Entries deleted before the failure are also reported as failed.
			result.addFailDelFiles(deleteList);
			result.setError(new ILError(ILIError.SERVER_REPORT_ERROR, ILIError.Reason.NOT_FOUND_ERROR, ILIError.UAction.File_Not_Found, e,false));
		} catch (IOException e) {
			logNetStatus(false);
			result.addFailDelFiles(deleteList);
			result.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, e,false));
		}
		return result;
	}

	void deleteFile(final ILEntry e) throws IOException {
		sardine.delete(account.getUri(e.getAbsolutePath_Webdav()));
	}

	void deleteFolder(final ILEntry e) throws IOException {
		sardine.delete(account.getUri(e.getAbsolutePath_Webdav()));
	}

}
