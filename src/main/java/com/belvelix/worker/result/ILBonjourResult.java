/*
 * Holds a discovered server's name and IP address, or an error in their place; the two
 * constructors are exclusive, so an error result has a null name and IP.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

public class ILBonjourResult implements ILIResult{
	
	private String serverIP, serverName;
	private ILIError error;
	
	/**
	 * The argument order is name then IP, the reverse of the field declaration.
	 */
	public ILBonjourResult(String serverName, String serverIP) {
		this.serverIP = serverIP;
		this.serverName = serverName;
	}
	
	public ILBonjourResult(ILIError error) {
		this.error = error;
	}

	@Override
	public boolean hasError() {
		return error != null;
	}

	@Override
	public ILIError getError() {
		return error;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerIP() {
		return serverIP;
	}

}
