package com.belvelix.imationlink.common;

import android.view.View;

/**
 * NLevelAdapter.getView returns this view directly as the row.
 */
public interface NLevelView {
	/**
	 * Returns the view that displays a level list item.
	 */
	public View getView(NLevelItem item);
}
