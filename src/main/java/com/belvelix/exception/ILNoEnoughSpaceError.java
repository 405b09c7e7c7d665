/*
 * Checked error for running out of space during file operations, reporting constant values through
 * ILIError. Its code 601 is a literal rather than a resource value, and toString returns only that
 * number.
 */
package com.belvelix.exception;

public class ILNoEnoughSpaceError extends Exception implements ILIError {

    private static final long serialVersionUID = -5848087701292641635L;


    public ILNoEnoughSpaceError() {
    	
    }

    @Override
    public String toString() {
        return "601";
    }

    @Override
    public int getCode() {
        return 601;
    }

    @Override
    public String getReason() {
        return "No Enought Space to complete file operations";
    }

    @Override
    public String getUserAction() {
        return "Check disk space";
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
