/*
 * Boolean outcome or error of a worker call; when built from an error the value stays false, and
 * setValue can still change it afterwards.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

public class ILBoolResult implements ILIResult{
	private ILIError error;
	private boolean value;
	public ILBoolResult(boolean value){
		this.value = value;
	}
	public ILBoolResult(ILIError e){
		this.error = e;
	}
	public void setValue(boolean value){
		this.value = value;
	}
	public boolean getValue(){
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
