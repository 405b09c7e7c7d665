/*
 * Records a move batch: requested entries, successful moves as parallel source and destination
 * lists, and failed sources, with an error from the constructor or setError. The getters expose
 * the internal lists, so additions made later are visible to earlier readers.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;

import java.util.ArrayList;
import java.util.List;

public class ILMoveResults implements ILIResult{
	private List<ILEntry> allFiles = new ArrayList<ILEntry>();
	private List<ILEntry> successSrcFiles = new ArrayList<ILEntry>();
    private List<ILEntry> successDstFiles = new ArrayList<ILEntry>();
    private List<ILEntry> failSrcFiles = new ArrayList<ILEntry>();
    private ILIError error;
    
    public ILMoveResults(ILIError error){
    	this.error = error;
    }
    
    /**
     * Stores the given list reference itself; later changes by the caller show in getAllFiles.
     */
    public ILMoveResults(List<ILEntry> toBeCopied){
    	allFiles = toBeCopied;
    }

    /**
     * Appends to both lists together, keeping index i of the source list matched with index i of
     * the destination list; nulls are not filtered.
     */
    public void addSuccessFile(ILEntry src, ILEntry dst) {
        successSrcFiles.add(src);
        successDstFiles.add(dst);
    }

    public void addFailSrcFile(ILEntry file) {
        if (file != null) {
            failSrcFiles.add(file);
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
