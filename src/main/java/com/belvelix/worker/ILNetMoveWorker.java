/*
 * Moves each listed entry into the destination folder with a WebDAV move and records per-entry
 * success or failure in an ILMoveResults. One entry failing does not stop the others. A
 * cancellation stops the loop and returns the results collected so far.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILMoveResults;

import de.aflx.sardine.Sardine;

import java.io.IOException;
import java.util.List;

/**
 * Move L:list<ILEntry> to R:ILNetFolder.
 */
public class ILNetMoveWorker extends ILSardineWorker {
	
	private Sardine sardine;
	private List<ILEntry> toBeMovedList;
	private ILNetFolder dstFolder;

	private static final String TAG = "ILNetMoveWorker";

	
	public ILNetMoveWorker(List<ILEntry> srcList, ILNetFolder dstFolder, ILCredential credential) {
		super(credential);
		this.toBeMovedList = srcList;
		this.dstFolder = dstFolder;
	}
	
	@Override
	void initIncrement() {
		// This is each entry's share of 100 percent. For four entries that is 25 per entry.
		increment = 100.f/toBeMovedList.size();		
	}

	@Override
	ILIResult doWork() {
		
		sardine = getSardine();
		ILMoveResults result = new ILMoveResults(toBeMovedList);
		try {
			
			for (ILEntry f : toBeMovedList) {
				// Cancellation is checked before each entry, so an entry already being moved
				// finishes first.
				if (isCancelled) {
					throw new ILTaskCancell();
				}
				try {
					if (f.isFolder()) {
						moveFolder(f);
					} else {
						moveFile(f);
					}
					result.addSuccessFile(f, f);//key and dst file are the same
					logNetStatus(true);
				} catch (Throwable e) {
					Log.e(TAG, "Move Net Failure:" + e.toString());
					result.addFailSrcFile(f);		
					logNetStatus(false);
				}
				// Progress advances once per entry, whether the move succeeded or failed.
				updateProcess();
			}
					
		} catch (ILTaskCancell e) {
			//return result below
		}	
		return result;
	}

	private void moveFile(ILEntry file) throws IOException {
		// The target is the destination folder's WebDAV path plus "/" plus the entry's name, and
		// moveFolder builds the same target.
		sardine.move(account.getUri(file.getAbsolutePath_Webdav()), 
					account.getUri(dstFolder.getAbsolutePath_Webdav() + "/" + file.getName()));
	}
	
	private void moveFolder(ILEntry folder) throws IOException {
		sardine.move(account.getUri(folder.getAbsolutePath_Webdav()), 
				account.getUri(dstFolder.getAbsolutePath_Webdav() + "/" + folder.getName()));
	}
}
