/*
 * Holds one ILSortStrategy given at construction and passes each sortFiles type straight to its
 * sort.
 */
package com.belvelix.imationlink.common;

public class SortStrategyContext {
	private ILSortStrategy mSortStrategy;

	public SortStrategyContext(ILSortStrategy sortStrategy) {
		mSortStrategy = sortStrategy;
	}
	
	public void sortFiles(int type){
		mSortStrategy.sort(type);
	}
}
