/*
 * Stand-in for sardine-android's SardineFactory (de.aflx.sardine), which is not served.
 */
package de.aflx.sardine;

import de.aflx.sardine.impl.SardineImpl;

public final class SardineFactory {

	private SardineFactory() {
	}

	/** A client that authenticates with this user and password (HTTP Basic or Digest). */
	public static Sardine begin(String username, String password) {
		return new SardineImpl(username, password);
	}
}
