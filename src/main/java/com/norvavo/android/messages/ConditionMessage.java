package com.norvavo.android.messages;

import com.norvavo.android.common.Tree;

/**
 * A change of the device's condition; the data is the changed part of the condition tree.
 */
public class ConditionMessage extends BaseMessage {

    private final Tree data;

    public ConditionMessage(Tree data) {
        this.data = data;
    }

    @Override
    public String getGroup() {
        return "CONDITION";
    }

    @Override
    public Tree asDataTree() {
        return data;
    }
}
