/*
 * Tracks a download batch by removing each entry, keyed by path, from an unprocessed map as it is
 * reported as succeeded or failed, so getUnProccessedFiles yields what remains. Each failure keeps
 * its own error in a FileError and also overwrites the last error. hasError returns false in every
 * case, even when an error is set; the error is available through getError and getLastError.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ILDownloadResultsV2 implements ILIResult{

    /**
     * Keyed by getPath(); two entries with the same path collapse to the last one put, and
     * insertion order is not kept.
     */
    private HashMap<String, ILEntry> unProcessed = new HashMap<String, ILEntry>();
    private List<ILEntry> successSrcFiles = new ArrayList<ILEntry>();
    private List<ILEntry> successDstFiles = new ArrayList<ILEntry>();
    private List<FileError> failFiles = new ArrayList<FileError>();
    private ILIError error;
    
    public ILDownloadResultsV2(ILIError error){
    	this.error = error;
    }	
    
    /**
     * A null list throws NullPointerException when the loop starts.
     */
    public ILDownloadResultsV2(List<ILEntry> toBeCopied){
    	for (ILEntry entry: toBeCopied)
    		unProcessed.put(entry.getPath(), entry);
    }
    
    public void setLastError(ILIError error) {
    	this.error = error;
    }
    
    public void addSuccessSrcFile(ILEntry file) {
        if (file != null) {
        	successSrcFiles.add(file);
        	unProcessed.remove(file.getPath());
        }
    }

    /**
     * Only the source path is removed from the unprocessed map; neither argument is null-checked.
     */
    public void addSuccessFile(ILEntry src, ILEntry dst) {
        successSrcFiles.add(src);
        successDstFiles.add(dst);
        unProcessed.remove(src.getPath());
    }

    /**
     * Removing first means a failed entry never also shows as unprocessed; the error is kept per
     * file and also becomes the last error.
     */
    public void addFailFile(ILEntry file, ILIError error) {
        if (file != null) {
        	unProcessed.remove(file.getPath());
            failFiles.add(new FileError(file, error));
            setLastError(error);
        }
    }

    /**
     * Returns a fresh list each call, so changing it does not affect the map.
     */
    public List<ILEntry> getUnProccessedFiles() {
    	List<ILEntry> files = new ArrayList<ILEntry>();
    	files.addAll(unProcessed.values());
        return files;
    }
    
    public List<ILEntry> getSuccessSrcFiles() {
        return successSrcFiles;
    }

    public List<ILEntry> getSuccessDstFiles() {
        return successDstFiles;
    }

    public List<FileError> getFailFiles() {
        return failFiles;
    }
	
    public ILIError getLastError() {
    	return error;
    }
    
	@Override
	public boolean hasError() {		
		return false;		
	}

	@Override
	public ILIError getError() {
		return error;
	}
	
	/**
	 * Pairs a failed entry with the error given for it.
	 */
	public static class	FileError {
		public ILEntry entry;
		public ILIError    error;
		public FileError (ILEntry entry, ILIError error)
		{
			this.entry = entry;
			this.error = error;
		}
	}
}
