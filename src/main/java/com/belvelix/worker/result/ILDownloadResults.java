/*
 * Records a download batch: requested entries, successful sources paired with their destinations,
 * and failures, with an error fixed only by the error constructor. addSuccessFile appends to both
 * success lists in step, so index i in one matches index i in the other only while
 * addSuccessSrcFile, which adds a source alone, is not mixed in.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;

import java.util.ArrayList;
import java.util.List;

public class ILDownloadResults implements ILIResult{

    private List<ILEntry> allFiles = new ArrayList<ILEntry>();	//All files need to be download.
    private List<ILEntry> successSrcFiles = new ArrayList<ILEntry>();	//Source files download successfully.
    private List<ILEntry> successDstFiles = new ArrayList<ILEntry>();	//Destination files download successfully.
    private List<ILEntry> failFiles = new ArrayList<ILEntry>();			//Fail to download files.
    private ILIError error;
    
    public ILDownloadResults(ILIError error){
    	this.error = error;
    }	
    
    /**
     * Holds the caller's list by reference; error stays null, so hasError is false.
     */
    public ILDownloadResults(List<ILEntry> toBeCopied){
    	allFiles = toBeCopied;
    }
    
    public void addSuccessSrcFile(ILEntry file) {
        if (file != null) {
        	successSrcFiles.add(file);
        }
    }

    /**
     * Unlike the single-entry adders, neither argument is null-checked, so nulls can enter the
     * lists.
     */
    public void addSuccessFile(ILEntry src, ILEntry dst) {
        successSrcFiles.add(src);
        successDstFiles.add(dst);
    }

    /**
     * Null entries are dropped; the two-argument overload records the entry in the same way.
     */
    public void addFailFile(ILEntry file) {
        if (file != null) {
            failFiles.add(file);
        }
    }
    
    public void addFailFile(ILEntry file, Exception e) {
        if (file != null) {
            failFiles.add(file);
        }
    }

    public List<ILEntry> getAllFiles() {
        return allFiles;
    }

    public List<ILEntry> getSuccessSrcFiles() {
        return successSrcFiles;
    }

    public List<ILEntry> getSuccessDstFiles() {
        return successDstFiles;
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
