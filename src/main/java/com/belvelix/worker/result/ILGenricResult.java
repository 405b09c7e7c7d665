/*
 * Generic holder for any value, an error, or both; hasError checks only the error, so a result can
 * carry a value and still report failure.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

public class ILGenricResult<T> implements ILIResult{
	private ILIError error;
	private T value;
	public ILGenricResult(T value,ILIError error){
		this.value = value;
		this.error = error;
	}
	public ILGenricResult(T value){
		this.value = value;
	}
	public ILGenricResult(ILIError error){
		this.error = error;
	}
	public T getValue(){
		return value;
	}	
	
	public boolean hasError(){
		return error!=null;
	}
	public ILIError getError(){
		return error;
	}
}
