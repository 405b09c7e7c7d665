/*
 * Gathers a pending report's description, rating and screenshot items, then turns them into an
 * IssueMessage for either a problem or feedback. Screenshot callbacks are registered while a
 * screenshot is pending; broadcast notifies them once and then drops them. clear resets the text,
 * the rating, the items and the callbacks together.
 */
package com.norvavo.android.messages;

import android.util.Log;

import com.norvavo.android.instrumentations.ScreenshotDoneCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents text input / bug metadata / screenshots of the current issue to report.
 */
public class Report {
    public String description = "";
    public int rating;

    /**
     * add does not check for duplicates, so an item with the same screenshot path can be added
     * twice; remove drops only the first match.
     */
    public List<ReportItem> reportItems = new ArrayList<ReportItem>();
    /**
     * Held in a HashSet, so registering the same callback twice notifies it only once.
     */
    Set<ScreenshotDoneCallback> callbacks = new HashSet<ScreenshotDoneCallback>();

    public void add(ReportItem reportItem) {
        reportItems.add(reportItem);
    }

    public boolean remove(ReportItem reportItem) {
        return reportItems.remove(reportItem);
    }

    public void clear() {
        description = "";
        rating = 0;
        reportItems.clear();
        callbacks.clear();
    }

    public void register(ScreenshotDoneCallback screenshotDoneCallback) {
        callbacks.add(screenshotDoneCallback);
    }

    public void unregister(ScreenshotDoneCallback screenshotDoneCallback) {
        callbacks.remove(screenshotDoneCallback);
    }

    /**
     * After each registered callback receives the path, the set is emptied, so a callback must
     * register again for the next screenshot.
     */
    public void broadcast(String screenshotPath) {
        for (ScreenshotDoneCallback callback : callbacks) {
            callback.refresh(screenshotPath);
        }

        callbacks.clear();
    }

    public IssueMessage getIssueMessageForProblem() {
        IssueMessage problem = new IssueMessage("PROBLEM");
        problem.setMessage(description);
        for (Report.ReportItem reportItem : reportItems) {
            // Each item gives one attachment; an item without an overlay path gets a null overlay
            // file.
            problem.addAttachment(new File(reportItem.screenshotPath),
                    reportItem.overlayPath == null ? null : new File(reportItem.overlayPath));
            Log.d("Applause", "attachment added");
        }
        return problem;
    }

    public IssueMessage getIssueMessageForFeedback(boolean attachScreenshot) {
        IssueMessage feedback = new IssueMessage("FEEDBACK");
        feedback.setMessage(description);
        feedback.setRating(rating);
        // Only the first item's screenshot is attached; if attachScreenshot is true and there are
        // no items, get(0) throws IndexOutOfBoundsException.
        if (attachScreenshot) {
            File screenshot = new File(reportItems.get(0).screenshotPath);
            feedback.addAttachment(screenshot, null);
        }
        Log.d("Applause", "attachment added");
        return feedback;
    }

    public static class ReportItem {
        public String screenshotPath;
        public String overlayPath;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReportItem that = (ReportItem) o;
            // Items are equal when their screenshot paths match, whatever their overlays are;
            // remove and hashCode rely on this.
            return screenshotPath.equals(that.screenshotPath);
        }

        @Override
        public int hashCode() {
            return screenshotPath.hashCode();
        }
    }
}
