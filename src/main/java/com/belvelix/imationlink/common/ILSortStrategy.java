/*
 * Receives the index of the sort option the user picked.
 */
package com.belvelix.imationlink.common;

public interface ILSortStrategy {
	void sort(int position);
}
