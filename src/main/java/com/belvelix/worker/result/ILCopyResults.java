/*
 * Tracks a copy batch: the entries requested, the destination entries that succeeded and the
 * source entries that failed, plus an optional error set at construction or later through
 * setError. The add methods append to the same lists the getters return, so callers see live
 * state.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;

import java.util.ArrayList;
import java.util.List;

public class ILCopyResults implements ILIResult {
	private List<ILEntry> allFiles = new ArrayList<ILEntry>();
    private List<ILEntry> successDstFiles = new ArrayList<ILEntry>();
    private List<ILEntry> failSrcFiles = new ArrayList<ILEntry>();
    private ILIError error;
    
    /**
     * Error-only result; the three lists stay empty rather than null.
     */
    public ILCopyResults(ILIError error){
    	this.error = error;
    }
    
    /**
     * Stores the caller's list itself, not a copy; a null argument makes getAllFiles return null.
     */
    public ILCopyResults(List<ILEntry> toBeCopied){
    	allFiles = toBeCopied;
    }
    
    /**
     * Null entries are ignored, so this adder puts no nulls in the lists.
     */
    public void addSuccessDstFile(ILEntry file) {
        if (file != null) {
        	successDstFiles.add(file);
        }
    }

    public void addFailSrcFile(ILEntry file) {
        if (file != null) {
            failSrcFiles.add(file);
        }
    }

    public List<ILEntry> getAllFiles() {
        return allFiles;
    }

    public List<ILEntry> getSuccessDstFiles() {
        return successDstFiles;
    }

    public List<ILEntry> getFailSrcFiles() {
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
