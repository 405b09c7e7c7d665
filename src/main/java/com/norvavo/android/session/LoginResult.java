package com.norvavo.android.session;

/**
 * Outcome of a login. toString gives the constant name, which QaLoginHandler sends between threads.
 */
public enum LoginResult {
    OK, OFFLINE, CANT_LOG, CANT_RUN, BAD_CREDENTIALS, BAD_APPLICATION, TOO_MANY_DEVICES,
    APPLICATION_INACTIVE;

    /**
     * An offline result counts as OK: the session goes on and uploads later.
     */
    public boolean isOK() {
        return this == OK || this == OFFLINE;
    }

    /**
     * Results after which the client stops. Wrong credentials may be retried, and CANT_RUN and
     * CANT_LOG are handled on their own.
     */
    public boolean isFailure() {
        return this == BAD_APPLICATION || this == TOO_MANY_DEVICES || this == APPLICATION_INACTIVE;
    }
}
