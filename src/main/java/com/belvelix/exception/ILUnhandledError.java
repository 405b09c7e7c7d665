package com.belvelix.exception;

/**
 * Ideally, every exception should be handle so that it can have a end
 * (user-related or developer-related)Once it happens, developer should further
 * investigate.
 * 
 */
public class ILUnhandledError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, with no code or user action, so an instanceof ILIError check will not match it.
	 */
	public ILUnhandledError() {
	}

	public ILUnhandledError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ILUnhandledError(String detailMessage) {
		super(detailMessage);
	}

	public ILUnhandledError(Throwable throwable) {
		super(throwable);
	}

}
