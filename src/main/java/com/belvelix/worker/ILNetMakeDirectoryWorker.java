/*
 * Creates a remote folder over WebDAV by making each level of its path in turn, starting under
 * /webdav/home. A 405 reply on a level in the middle is taken to mean that level already exists,
 * and creation goes on. A 405 on the last level returns a FOLDER_EXISTS error. Any other failure
 * stops the loop with a server error. Success is an ILBoolResult of true.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILBoolResult;
import com.belvelix.worker.result.ILIResult;

import de.aflx.sardine.Sardine;

import java.io.IOException;

/**
 * NetMakeDirectory task. Creates the folder's path, level by level,
 * on the remote server.
 */
public class ILNetMakeDirectoryWorker extends ILSardineWorker {
	
	private ILNetFolder folder;
	
    private static final String TAG = "ILNetMakeDirectoryWorker";

	
	public ILNetMakeDirectoryWorker(ILNetFolder folder, ILCredential account) {
		super(account);
		this.folder = folder;
		LogUtils.printLog("makenewfolder", "ILNetMakeDirectoryWorker " + folder.getPath());
	}
	
	@Override
	void initIncrement() {
		
	}

	@Override
	ILIResult doWork() {

		Sardine sardine = getSardine();
		// For the folder path "/a/b", tmp becomes "a/b". The loop then creates "/webdav/home/a"
		// and after that "/webdav/home/a/b".
		String tmp = folder.getPath().substring(1);
		//drop the leading character so the path splits into its folder names
		String [] cStrings = tmp.split("/");
		String rootPath = "/webdav/home";
        for (int i = 0; i < cStrings.length ; i++) {
        	rootPath = rootPath + "/" + cStrings[i];
        	LogUtils.printLog("makenewfolder", "dowork " + rootPath);
        	try {
                sardine.createDirectory(account.getUri(rootPath));
        	} catch (IOException e) {
        		String eString = e.toString();
        		LogUtils.printLog("makenewfolder", "worker " + eString);
            	// The status is found by looking for "405" in the exception text, since there is
            	// no status code field here.
            	if (!eString.contains("405")) {
            		Log.e(TAG, e.toString());
            		ILError error = new ILError(ILIError.SERVER_ERROR, 
            								ILIError.Reason.INVALID_SERVER_RESP, 
            								ILIError.UAction.DO_LATER,  
            								e, false);
            		ILBoolResult result = new ILBoolResult(error); 
            		return result;
            	} else {
            		//folder exists
            		if (i == cStrings.length-1) {//but dst folder already exist
            			ILError error = new ILError(ILIError.FILE_DIRECTORY_EXISTS_ERROR, 
            									ILIError.Reason.FOLDER_EXISTS, 
            									ILIError.UAction.DO_NOTHING, 
            									e, false);
            			ILBoolResult result = new ILBoolResult(error);
            			return result;
            		}
            	}
        	}
        }
        return new ILBoolResult(true);
	}

}
