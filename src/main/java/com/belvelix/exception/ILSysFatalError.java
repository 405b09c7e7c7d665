/*
 * Unchecked exception for fatal system conditions. Its constructors pass an optional message and
 * cause directly to RuntimeException.
 */
package com.belvelix.exception;

public class ILSysFatalError extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public ILSysFatalError() {
	}

	public ILSysFatalError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ILSysFatalError(String detailMessage) {
		super(detailMessage);
	}

	public ILSysFatalError(Throwable throwable) {
		super(throwable);
	}

}
