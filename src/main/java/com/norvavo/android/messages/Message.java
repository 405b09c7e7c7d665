/*
 * Adds a type and a data part to the common message header. asTree puts the type next to group and
 * timestamp, and asDataTree fills data with the text and, when it is set, the debug info.
 */
package com.norvavo.android.messages;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.common.Tree;

/**
 * A message of a given type with a text and optionally where it comes from.
 */
public abstract class Message extends BaseMessage {

    private final String type;
    private String message;
    private DebugInfo debugInfo;

    public Message(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDebugInfo(DebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }

    @Override
    public Tree asTree() {
        Tree tree = super.asTree();
        tree.setValue("type", type);
        return tree;
    }

    @Override
    public Tree asDataTree() {
        Tree data = new Tree();
        data.setValue("message", message);
        // Without debug info the debug_info key is left out rather than set empty.
        if (debugInfo != null) {
            data.replaceTree("debug_info", debugInfo.toTree());
        }
        return data;
    }
}
