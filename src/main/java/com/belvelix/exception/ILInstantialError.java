package com.belvelix.exception;

/**
 * Unchecked. It always reports CLIENT_ERROR with INFO_ADMIN and is never marked for automatic
 * handling.
 */
public class ILInstantialError extends RuntimeException implements ILIError {

    private static final long serialVersionUID = 1L;

    private String reason;

    private Exception exception;

    /**
     * Specify the reason and user action in general when something unexpected
     * when developing or a fact that cannot recover
     * 
     * @param reason
     * @param e
     */
    public ILInstantialError(String reason, Exception e) {
        // Stored only in its own fields, so getMessage() and getCause() return null. Use
        // getReason() and getRootCause() instead.
        this.reason = reason;
        this.exception = e;
    }

    @Override
    public int getCode() {
        return ILIError.CLIENT_ERROR;
    }

    @Override
    public String getReason() {
        return reason;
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
        return exception;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ILInstantialError [reason=" + reason + ", exception="
                + exception + "]";
    }

}
