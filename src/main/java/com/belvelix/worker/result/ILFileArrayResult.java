/*
 * Carries a File array, an error, or both; hasError depends only on the error.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

import java.io.File;
import java.util.List;

public class ILFileArrayResult implements ILIResult{
	private File[] value;
    private ILIError error;
	public ILFileArrayResult(File[] arrValue){
		value = arrValue;
	}
	/**
	 * toArray with a zero-length array returns a new array sized to the list; a null list throws
	 * NullPointerException.
	 */
	public ILFileArrayResult(List<File> listValue){
		value = listValue.toArray(new File[0]);
	}
	public ILFileArrayResult(ILIError error){
		this.error = error;
	}
	public ILFileArrayResult(File[] arrValue, ILIError error){
		this.value = arrValue;
		this.error = error;
	}
	public File[] getFileArray(){
		return value;
	}
	
	@Override
	public ILIError getError() {
		return error;
	}

	@Override
	public boolean hasError() {
		return error!=null;
	}

}
