/*
 * Holds a user-reported issue of a checked type, together with a rating and a list of
 * screenshot/overlay attachment pairs, all in the "ISSUE" group. Attachments can only be added one
 * pair at a time through addAttachment.
 */
package com.norvavo.android.messages;

import com.norvavo.android.session.Attachment;
import com.norvavo.android.util.Common;
import com.norvavo.android.util.Protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Represents an issue message with its attachments. */
public class IssueMessage extends Message {

    /**
     * The rating stays 1 until setRating is called, and setRating applies no range check.
     */
    private int rating = 1;
    private List<Attachment> attachments;

    public IssueMessage(String type) {
        super(type);
        // The type must be listed in Protocol.MC.TYPES; any other value fails construction with
        // IllegalArgumentException.
        if (!Common.contains(Protocol.MC.TYPES, type)) {
            throw new IllegalArgumentException("Invalid issue type");
        }

        attachments = new ArrayList<Attachment>();
    }

    @Override
    public String getGroup() {
        return "ISSUE";
    }

    public void addAttachment(File screenshot, File overlay) {
        attachments.add(new Attachment(screenshot, overlay));
    }

    public int getAttachmentCount() {
        return attachments.size();
    }

    public List<Attachment> getAttachments() {
        // Callers get a read-only view, so the list can only grow through addAttachment.
        return Collections.unmodifiableList(attachments);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

}
