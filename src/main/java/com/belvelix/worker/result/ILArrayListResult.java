/*
 * Wraps a list of values, an error, or both, as a worker result; hasError is true exactly when the
 * error is non-null, whether or not a list is present.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

import java.util.ArrayList;
import java.util.List;

public class ILArrayListResult<T> implements ILIResult {
	private List<T> value;
    private ILIError error;
	/**
	 * Copies the array into a new ArrayList in the same order; a null array leaves the list null,
	 * not empty.
	 */
	public ILArrayListResult(T[] arrValue){
		if(arrValue!=null){
			value = new ArrayList<T>(arrValue.length);
			for(T v:arrValue){
				value.add(v);
			}
		}
	}
	public ILArrayListResult(List<T> value){
		this.value = value;
	}
	public ILArrayListResult(ILIError error){
		this.error = error;
	}
	public ILArrayListResult(List<T> value, ILIError error){
		this.value = value;
		this.error = error;
	}
	
	
	public List<T> getList(){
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
