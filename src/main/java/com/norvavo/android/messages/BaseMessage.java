package com.norvavo.android.messages;

import com.norvavo.android.common.Tree;
import com.norvavo.android.util.Common;

/**
 * A message of a session: {group, type?, timestamp, data}. The timestamp is the time of creation
 * unless set.
 */
public abstract class BaseMessage {

    private double timestamp = Common.getCurrentTimestamp();

    public abstract String getGroup();

    /**
     * The part under "data".
     */
    public abstract Tree asDataTree();

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public double getTimestamp() {
        return timestamp;
    }

    /**
     * The whole message with its header.
     */
    public Tree asTree() {
        Tree tree = new Tree();
        tree.setValue("group", getGroup());
        tree.setValue("timestamp", timestamp);
        tree.replaceTree("data", asDataTree());
        return tree;
    }
}
