package com.belvelix.ui.photo;

/**
 * Search state of the photo list and grid: SEARCH while a query is active, NORMAL otherwise.
 */
enum CurretnMode {
	SEARCH, NORMAL
}
