/*
 * Reports whether an entry exists, keeping the entry alongside the flag, or carries an error
 * instead, in which case the entry is null and isExists is false.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;

public class ILFileExistResult implements ILIResult{
	private ILEntry entry;	
	private boolean isExists;
	private ILIError error;
	
	public ILFileExistResult(ILEntry f, boolean isExists){
		entry = f;
		this.isExists = isExists;
	}
	public ILFileExistResult(ILIError error){
		this.error = error;
	}
	
	public ILEntry getEntry(){
		return entry;
	}
	
	public boolean isExists(){
		return isExists;
	}
	@Override
	public boolean hasError() {
		return error!=null;
	}

	@Override
	public ILIError getError() {
		return error;
	}

}
