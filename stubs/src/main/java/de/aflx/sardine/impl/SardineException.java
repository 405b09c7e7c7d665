/*
 * Stand-in for sardine-android's SardineException (de.aflx.sardine.impl), which is not served:
 * a WebDAV request answered with a status outside 2xx.
 */
package de.aflx.sardine.impl;

import java.io.IOException;

public class SardineException extends IOException {

	public SardineException(String msg, int statusCode, String responsePhrase) {
		super(msg + " (" + statusCode + " " + responsePhrase + ")");
	}
}
