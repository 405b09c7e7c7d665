package com.belvelix.exception;

/**
 * when task fail, itself throw this exception for further cause details Actually, as the action
 * taken cannot be further handled because this exception should be handled including a toast UI
 * process.
 *
 */
@Deprecated
public class ILTaskFail extends Exception implements ILIError {

    private static final long serialVersionUID = 1L;

    String reason;

    Throwable exception;

    /**
     * Reason and cause stay in package-visible fields and are never passed to super, so
     * getMessage() and getCause() return null.
     */
    public ILTaskFail(String reason, Throwable e) {
        this.reason = reason;
        this.exception = e;
    }

    @Override
    public String toString() {
        // Shows reason, action and code, but not the cause. Use getRootCause() to get the cause.
        return new StringBuilder().append(getReason()).append(": ")
                .append(getUserAction()).append(" (").append(getCode())
                .append(")").toString();
    }

    @Override
    public int getCode() {
        return ILIError.ASYN_TASK_ERROR;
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

}
