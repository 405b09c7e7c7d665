/*
 * Unchecked error for bad arguments that reports fixed values through ILIError: the client-error
 * code, a constant reason, the report-to-admin action, no root cause, and no automatic handling.
 */
package com.belvelix.exception;

public class ILInvalidArgumentException extends RuntimeException implements
        ILIError {

    private static final long serialVersionUID = 1L;

    @Override
    public int getCode() {
        return ILIError.CLIENT_ERROR;
    }

    @Override
    public String getReason() {
        return "Invalid Arguments";
    }

    @Override
    public String getUserAction() {
        return ILIError.UAction.INFO_ADMIN;
    }

    @Override
    public boolean shouldHandle() {
        return false;
    }

    @Override
    public Throwable getRootCause() {
        return null;
    }
}
