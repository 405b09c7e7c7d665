/*
 * Builds a "CRASH" message in the "ISSUE" group whose text is taken from a thrown exception's
 * class name and message.
 */
package com.norvavo.android.messages;

/** Represents a crash message. */
public class CrashMessage extends Message {

    public CrashMessage() {
        super("CRASH");
    }

    @Override
    public String getGroup() {
        return "ISSUE";
    }

    public void setMessage(Throwable ex) {
        // Only one level is unwrapped: a wrapped exception reports its direct cause, and an
        // unwrapped one reports itself.
        Throwable cause = ex.getCause() == null ? ex : ex.getCause();
        String message = cause instanceof AssertionError ? "Assertion Error" + cause.getMessage() :
                cause.getClass().getName() + " -> " + cause.getMessage();
        setMessage(message);
    }

}
