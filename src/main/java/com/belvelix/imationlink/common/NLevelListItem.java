/*
 * Declares the tree-node contract: expansion state and toggle, parent link, row view and three
 * ids.
 */
package com.belvelix.imationlink.common;

import android.view.View;

public interface NLevelListItem {
	public boolean isExpanded();
	public NLevelListItem getParent();
	public void toggle();
	public View getView();
	public int getGroupId();
	public int getParentId();
	public int getChildId();
}
