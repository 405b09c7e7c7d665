/*
 * Node of the expandable tree that NLevelAdapter filters. It wraps any object and links to its
 * parent, which is null at the top level. Its expanded flag starts false and flips on toggle, and
 * its row comes from the NLevelView it was given.
 */
package com.belvelix.imationlink.common;

import android.view.View;

public class NLevelItem {
	private Object wrappedObject;
	private NLevelItem parent;
	private NLevelView nLevelView;
	private boolean isExpanded = false;
	private int groupId;
	private int parentId;
	private int childId;

	public NLevelItem(Object object, NLevelItem parent,
			int groupId, int parentId, int childId, NLevelView nLevelView) {

		this.wrappedObject = object;
		this.parent = parent;
		this.nLevelView = nLevelView;
		this.groupId = groupId;
		this.parentId = parentId;
		this.childId = childId;
	}

	public Object getWrappedObject() {
		return wrappedObject;
	}

	public int getGroupId() {
		return groupId;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public NLevelItem getParent() {
		return parent;
	}

	public View getView() {
		return nLevelView.getView(this);
	}

	public void toggle() {
		isExpanded = !isExpanded;
	}

	public int getParentId() {
		return parentId;
	}

	public int getChildId() {
		return childId;
	}
}
