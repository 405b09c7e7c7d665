/*
 * Maps identify status strings to outcomes: fromString only yields OK, WRONG_APPLICATION or
 * OFFLINE, with every other status, unknown text or null falling to OFFLINE.
 */
package com.norvavo.android.logic;

import com.norvavo.android.log.LibLog;

/**
 * List of results which can be returned from Identify call.
 */
public enum IdentifyResult {
	OK, WRONG_APPLICATION, WRONG_MODE, WRONG_LIBRARY, OFFLINE;

	public boolean isOK() {
		// OFFLINE counts as success here, so fromString("BAD_MODE") gives OFFLINE and isOK() is
		// true; only WRONG_* values are false.
		return this == OK || this == OFFLINE;
	}

	public static IdentifyResult fromString(String value) {
		// The default covers null and any string not matched below.
		IdentifyResult result = OFFLINE;
		if ("OK".equals(value))
			result = OK;
		else if ("BAD_REQUEST".equals(value))
			result = OFFLINE;
		else if ("BAD_APPLICATION".equals(value))
			result = WRONG_APPLICATION;
		else if ("BAD_MODE".equals(value))
			result = OFFLINE;
		else if ("BAD_LIBRARY".equals(value))
			result = OFFLINE;
		else if ("INTERNAL_ERROR".equals(value))
			result = OFFLINE;
		LibLog.e("IdentifyResult", "Parsed " + value + " to value:" + result);
		return result;
	}
}
