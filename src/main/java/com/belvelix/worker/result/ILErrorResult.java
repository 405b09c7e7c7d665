/*
 * Error-only result whose hasError is true even if the given error is null.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

public class ILErrorResult implements ILIResult{
	private ILIError error;
	public ILErrorResult(ILIError error){
		this.error = error;
	}
	@Override
	public ILIError getError() {
		return error;
	}

	@Override
	public boolean hasError() {
		return true;
	}

}
