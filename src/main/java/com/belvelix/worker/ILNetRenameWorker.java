/*
 * Renames a WebDAV entry by moving it through Sardine to a new name in the same parent folder. It
 * returns the original entry on success, or a server error for any IOException.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILGenricResult;
import com.belvelix.worker.result.ILIResult;

import de.aflx.sardine.Sardine;

import java.io.IOException;

public class ILNetRenameWorker extends ILSardineWorker {
	
	private static final String TAG="ILNetRenameWorker";
	private ILEntry srcEntry;
	private String nameToRenamed;

	public ILNetRenameWorker(ILEntry srcEntry, String nameToRenamed, ILCredential account) {
		super(account);
	    this.srcEntry=srcEntry;
	    this.nameToRenamed=nameToRenamed;
	}

	@Override
	void initIncrement() {
	    //rename will not concern about increment
	}

	@Override
	ILIResult doWork() {
	    Sardine sardine=getSardine();
	    ILGenricResult result;
	    try {
            // The server path is rebuilt with the "/webdav/home" prefix; for example, parent
            // "/docs" and name "b.txt" give "/webdav/home/docs/b.txt".
            String dstPath="/webdav/home"+srcEntry.getParentPathname()+"/"+nameToRenamed;
            sardine.move(account.getUri(srcEntry.getAbsolutePath_Webdav()),account.getUri(dstPath));
            logNetStatus(true);
            // srcEntry is not updated here, so the entry in the result still holds its old name
            // and path.
            result=new ILGenricResult(srcEntry);
	    }catch(IOException ioe){
	        Log.e(TAG,"Move Net Failure:"+ioe.toString());
	        logNetStatus(false);
	        result=new ILGenricResult(new ILError(ILIError.SERVER_ERROR,ILIError.Reason.INVALID_SERVER_RESP,ILIError.UAction.DO_LATER,ioe,false));
	    }
	    return result;
	}
	
}
