package com.belvelix.exception;

/**
 * File operation error. A base class for file operation exceptions
 * 
 */

public class ILFileOperationError extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Checked base for file operation failures. It carries a message and a cause, but no error
     * code or user action.
     */
    public ILFileOperationError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ILFileOperationError(String detailMessage) {
        super(detailMessage);
    }

    public ILFileOperationError(Throwable throwable) {
        super(throwable);
    }

}
