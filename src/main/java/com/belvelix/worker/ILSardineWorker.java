/*
 * Base for workers that reach the server through a Sardine WebDAV client built from the credential
 * given to the constructor.
 */
package com.belvelix.worker;

import com.belvelix.util.ILCredential;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

public abstract class ILSardineWorker extends ILAbstractWorker {

	ILCredential account;

	public ILSardineWorker(ILCredential account) {
		this.account = account;
	}

	final Sardine getSardine() {
		if (account == null) {
			return null;
		} else {
			Sardine sardine = SardineFactory.begin(account.getUserName(), account.getUserPass());
			sardine.setConnectTimeout(30 * 1000);
			sardine.setSocketTimeout(30 * 1000);
			// A stored port of 0 is treated as 80 for preemptive authentication.
			sardine.enablePreemptiveAuthentication(account.getIp(), account.getPort() == 0 ? 80 : account.getPort());
			return sardine;
		}
	}
}
