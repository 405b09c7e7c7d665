/*
 * Builds a "DEBUG" message in the "LOG" group that adds a tag and a checked level to the base data
 * tree.
 */
package com.norvavo.android.messages;

import com.norvavo.android.common.Tree;
import com.norvavo.android.util.Common;
import com.norvavo.android.util.Protocol;

/** Represents a log message. */
public class LogMessage extends Message {

    private String tag;
    private String level;


    @Override
    public String getGroup() {
        return "LOG";
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        // The level must appear in Protocol.MC.LEVELS; an invalid value throws and leaves the
        // earlier level in place.
        if (!Common.contains(Protocol.MC.LEVELS, level)) {
            throw new IllegalArgumentException("Invalid log message level");
        }
        this.level = level;
    }

    public LogMessage() {
        super("DEBUG");
    }

    @Override
    public Tree asDataTree() {
        // The tag and level are written on top of the base fields; either may still be null if its
        // setter was never called.
        Tree data = super.asDataTree();
        data.setValue("tag", this.tag);
        data.setValue("level", this.level);
        return data;
    }

}
