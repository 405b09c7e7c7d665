/*
 * Common contract for worker results: an error, and whether one occurred.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

public interface ILIResult {	
	public ILIError getError();
	
	public boolean hasError();
}
