/*
 * Single File result or an error; when built with an error getFile returns null, and hasError is
 * true only for a non-null error.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

import java.io.File;

public class ILFileResult implements ILIResult{
	private ILIError error;
	private File value;
	public ILFileResult(File value){
		this.value = value;
	}
	public ILFileResult(ILIError e){
		this.error = e;		
	}
	public File getFile(){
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
