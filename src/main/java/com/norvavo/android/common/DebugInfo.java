package com.norvavo.android.common;

import android.util.Log;

/**
 * Where a message comes from: file, line and method, and for a throwable its stack trace.
 */
public class DebugInfo {

    private final String file;
    private final int line;
    private final String function;
    private String stackTrace;

    public DebugInfo(String file, int line, String function) {
        this.file = file;
        this.line = line;
        this.function = function;
    }

    /**
     * Takes file, line and method from the top frame of the throwable and keeps its stack trace.
     */
    public static DebugInfo fromThrowable(Throwable t) {
        StackTraceElement[] frames = t.getStackTrace();
        DebugInfo info;
        if (frames != null && frames.length > 0) {
            StackTraceElement top = frames[0];
            info = new DebugInfo(top.getFileName(), top.getLineNumber(),
                    top.getClassName() + "." + top.getMethodName());
        } else {
            info = new DebugInfo(null, 0, null);
        }
        info.stackTrace = Log.getStackTraceString(t);
        return info;
    }

    public String getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }

    public String getFunction() {
        return function;
    }

    public Tree toTree() {
        Tree tree = new Tree();
        tree.setValue("file", file);
        tree.setValue("line", line);
        tree.setValue("function", function);
        if (stackTrace != null) {
            tree.setValue("stacktrace", stackTrace);
        }
        return tree;
    }
}
