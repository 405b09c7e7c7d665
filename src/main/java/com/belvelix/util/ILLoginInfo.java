package com.belvelix.util;

/**
 * Server information when login accepted
 * 
 */
public final class ILLoginInfo {
    /** Server's name */
	public String serverName = "";
	/** session string for broker server */
	public String sessionString = "";
	public String cipherModulus = "";
	public String cipherPublic = "";
	public String ip = "";
	public String macsString = "";
	public String p2pUid = "";
	
	public String freeSpace = "0";
	public String usedSpace = "0";
}
