/*
 * Shared status codes; STATUS_COMPLETE tags the result message sent to handlers.
 */
package com.belvelix.dao;

public interface ILDAO {

	public final static int STATUS_COMPLETE = 1;
	public final static int STATUS_UPDATE = 2;
}
