/*
 * Accumulates the outcome of a delete batch: the requested entries, those deleted and those that
 * failed, with an error that only setError can set. Single entries and whole lists can be added,
 * and both forms ignore null input. The getters hand back the internal lists themselves.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;

import java.util.ArrayList;
import java.util.List;

public class ILDeleteResults implements ILIResult{
	private ILIError error;
	private List<ILEntry> allFiles = new ArrayList<ILEntry>();
    private List<ILEntry> successDstFiles = new ArrayList<ILEntry>();
    private List<ILEntry> failSrcFiles = new ArrayList<ILEntry>();
    
    /**
     * Keeps a reference to the given list; there is no error-only constructor, so hasError starts
     * out false.
     */
    public ILDeleteResults(List<ILEntry> toBeCopied){
    	allFiles = toBeCopied;
    }
    
	
    public void addSuccessDelFile(ILEntry file) {
        if (file != null) {
        	successDstFiles.add(file);
        }
    }

    public void addFailDelFile(ILEntry file) {
        if (file != null) {
            failSrcFiles.add(file);
        }
    }

    /**
     * Appends every element of the list, nulls included, unlike addSuccessDelFile; a null list is
     * skipped.
     */
    public void addSuccessDelFiles(List<ILEntry> successFiles)
    {
    	if(successFiles != null)
    	{
    		successDstFiles.addAll(successFiles);
    	}
    }
    
    public void addFailDelFiles(List<ILEntry> failFiles) {
    	if(failFiles != null)
    	{
    		failSrcFiles.addAll(failFiles);
    	}
    }
    
    public List<ILEntry> getAllFiles() {
        return allFiles;
    }

    public List<ILEntry> getSuccessDelFiles() {
        return successDstFiles;
    }

    public List<ILEntry> getFailDelFiles() {
        return failSrcFiles;
    }
    
    public void setError(ILIError error){
    	this.error = error;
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
