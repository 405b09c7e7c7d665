/*
 * Collects an upload batch's requested, succeeded and failed entries. Local File objects can be
 * reported directly: fileToEntry wraps each as a folder or file entry for the account, and the
 * entry then goes through the same null-filtering adders, so a File that is null or fails to wrap
 * is skipped without a trace in the lists. The error is set only by the error constructor.
 */
package com.belvelix.worker.result;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.util.ILCredential;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ILUploadResults implements ILIResult{
	private static final String TAG = "ILUploadResults";
	
    private List<ILEntry> allFiles = new ArrayList<ILEntry>();	//All files need to be upload.
    private List<ILEntry> successFiles = new ArrayList<ILEntry>();	//Files uploaded successfully.
    private List<ILEntry> failFiles = new ArrayList<ILEntry>();			//Fail to upload files.
    private ILIError error;
    
    public ILUploadResults(ILIError error){
    	this.error = error;
    }	
    
    /**
     * Keeps the caller's list reference; error stays null, so hasError is false.
     */
    public ILUploadResults(List<ILEntry> toBeCopied){
    	allFiles = toBeCopied;
    }
    
    public void addSuccessFile(ILEntry file) {
        if (file != null) {
        	successFiles.add(file);
        }
    }

    public void addFailFile(ILEntry file) {
        if (file != null) {
            failFiles.add(file);
        }
    }
    
    /**
     * Converts the File first; if conversion yields null, the success list is left unchanged.
     */
    public void addSuccessFile(ILCredential account,
    		File file) {
    	addSuccessFile(fileToEntry(account, file));
    }

    public void addFailFile(ILCredential account,
    		File file, ILIError error) {
    	addFailFile(fileToEntry(account, file));
    }

    public void addFailFile(ILCredential account,
    		File file) {
    	addFailFile(fileToEntry(account, file));
    }

    //return null if instantiate fail
    private ILEntry fileToEntry(ILCredential account,
    		File file) {
    	// Picks ILLocalFolder when isDirectory is true, else ILLocalFile; isDirectory is also
    	// false for a path that does not exist, so such a path becomes a file entry.
    	ILEntry e = null;
    	if(file != null) {
    		try {
    			if(file.isDirectory()){
    				e = new ILLocalFolder(account, file);
    			} else {
    				e = new ILLocalFile(account, file);
    			}
    		} catch(ILInstantialError ex) {
    			Log.w(TAG, "ILLocalFolder, ILLocalFile instantial fail,return null");
    		}
    	}
    	return e;
    }

    public List<ILEntry> getAllFiles() {
        return allFiles;
    }

    public List<ILEntry> getSuccessFiles() {
        return successFiles;
    }

    public List<ILEntry> getFailFiles() {
        return failFiles;
    }
    
    @Override
    public boolean hasError() {
    	return error != null;
    }
    
    @Override
    public ILIError getError() {
        return error;
    }
}
