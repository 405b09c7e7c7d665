package com.norvavo.android.ui.util;

/**
 * Marks a custom view of the app that a screenshot must draw through a CustomViewWrapper.
 */
public interface ApplauseView {
}
