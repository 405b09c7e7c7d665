/*
 * Checked error signalling that an asynchronous task was cancelled, optionally holding the ILTask
 * involved. Its code, reason and action are fixed ILIError constants, and toString joins them as
 * reason-task: action (code).
 */
package com.belvelix.exception;

import com.belvelix.asyntask.ILTask;

public class ILTaskCancell extends Exception implements ILIError {

    private static final long serialVersionUID = 1L;

    private ILTask task;

    /**
     * Leaves task null, so toString prints "null" in the task position.
     */
    public ILTaskCancell() {

    }

    public ILTaskCancell(ILTask task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getReason()).append("-")
                .append(task).append(": ").append(getUserAction())
                .append(" (").append(getCode()).append(")").toString();
    }

    @Override
    public int getCode() {
        return ILIError.ASYN_TASK_ERROR;
    }

    @Override
    public String getReason() {
        return ILIError.Reason.ASYN_TASK_CANCEL;
    }

    @Override
    public String getUserAction() {
        return ILIError.UAction.DO_NOTHING;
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
