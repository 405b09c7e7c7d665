package com.belvelix.exception;

import com.belvelix.util.ILUtil;

/**
 * 
 * The notation for operations, this error is defined to provide to user the
 * reason and user action to take, so that this error can be ready to display on
 * any UI component.
 * 
 * The error codes used by this class are defined in strings.xml
 * 
 */
public class ILError extends Exception implements ILIError {

    private static final long serialVersionUID = -1402728364078103546L;
    private int code_;
    private String reason_;
    private String userAction_;
    /**
     * The cause is kept here and never passed to super, so getCause() on this exception returns
     * null. Use getRootCause() to read it.
     */
    private Throwable cause_;
    private boolean shouldHandle_ = false;

    public ILError(int code, String reason, String userAction, Throwable cause,
            boolean shouldHandle) {
        code_ = code;
        reason_ = reason;
        userAction_ = userAction;
        cause_ = cause;
        shouldHandle_ = shouldHandle;
        // For these network and server codes the reason gets the P2P_LIB_ERROR prefix in P2P mode.
        // All other codes keep the reason exactly as given.
        if(code == ILIError.USER_PASS_ERROR || code == ILIError.SERVER_ERROR || code == ILIError.P2P_ERROR
                || code == ILIError.SERVER_CONN_ERROR || code == ILIError.SERVER_REPORT_ERROR
                || code == ILIError.WITHOUT_NET_ERROR || code == ILIError.UNEXPECTED_ERROR) {
            // The mode is read once, at construction, so a later mode switch does not change an
            // error that already exists.
            if(ILUtil.isP2PMode()) {
                reason_ = P2P_LIB_ERROR + reason_;
            }
        }
    }

    @Override
    public String toString() {
        // Format is "reason: action (code)". The cause is not included.
        return new StringBuilder().append(reason_).append(": ")
                .append(userAction_).append(" (").append(code_).append(")")
                .toString();
    }

    @Override
    public int getCode() {
        return code_;
    }

    @Override
    public String getReason() {
        return reason_;
    }

    @Override
    public String getUserAction() {
        return userAction_;
    }

    @Override
    public Throwable getRootCause() {
        return cause_;
    }

    @Override
    public boolean shouldHandle() {
        return shouldHandle_;
    }
}
