package com.belvelix.ui.files;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The per-file action popup, shown as a drop-down from the file-info icon.
 */
public class BelvelixPopupWindow extends PopupWindow {

	public BelvelixPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	/**
	 * belowAnchor is shown when the window opens under its anchor, aboveAnchor when there is no
	 * room below and it opens above.
	 */
	public void setBackgroundDrawable(Drawable belowAnchor, Drawable aboveAnchor) {
		// PopupWindow takes its above-anchor background from this state of a StateListDrawable.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_above_anchor }, aboveAnchor);
		background.addState(new int[0], belowAnchor);
		setBackgroundDrawable(background);
	}
}
