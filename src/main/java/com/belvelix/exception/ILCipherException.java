/*
 * Checked exception for file cipher failures, with constructors that pass a message, a cause, or
 * both straight to Exception.
 */
package com.belvelix.exception;

/**
 * 
 * Top Exception for file cipher purpose exception
 * 
 */
public class ILCipherException extends Exception {

    private static final long serialVersionUID = 1L;

    public ILCipherException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ILCipherException(String detailMessage) {
        super(detailMessage);
    }

    public ILCipherException(Throwable throwable) {
        super(throwable);
    }

}
