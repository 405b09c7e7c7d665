/*
 * Maps a "nas" login XML reply into host details and storage figures through Simple XML. The
 * getters return "" for missing text fields, and "0" for storage when info or storage is absent.
 */
package com.belvelix.http.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "nas", strict = false)
public class ILLoginRespXMLMsg {
	@Element
	private Info info;

	@Root(strict = false)
	public static class Info {
		@Element
		String ipaddr;

		@Element
		String hwaddr;

		@Element
		String hostname;

		@Element
		String p2p_uid;

		@Element
		Storage storage;
	}

	@Root(strict = false)
	public static class Storage {

		@Element
		String used;

		@Element
		String available;
	}

	public String getServerName() {
		return (info != null && info.hostname != null) ? info.hostname : "";
	}

	public String getMacAddr() {
		return (info != null && info.hwaddr != null) ? info.hwaddr : "";
	}

	public String getIpAddr() {
		return (info != null && info.ipaddr != null) ? info.ipaddr : "";
	}

	public String getP2pUid() {
		return (info != null && info.p2p_uid != null) ? info.p2p_uid : "";
	}

	public String getFreeSpace() {
		// The "0" fallback applies only when info or storage is absent; otherwise the server's
		// available text is returned unchanged.
		return (info != null && info.storage != null) ? info.storage.available : "0";
	}

	public String getUsedSpace() {
		// Mirrors getFreeSpace for the used figure, with the same "0" fallback.
		return (info != null && info.storage != null) ? info.storage.used : "0";
	}

}
