/*
 * Stand-in for the sardine-android WebDAV client (de.aflx.sardine), which is not served:
 * the members the app calls, implemented in impl.SardineImpl over HttpClient.
 */
package de.aflx.sardine;

import java.io.IOException;
import java.util.List;

public interface Sardine {

	void setConnectTimeout(int millis);

	void setSocketTimeout(int millis);

	/** Sends the credentials with the first request to this host and port, without waiting for 401. */
	void enablePreemptiveAuthentication(String host, int port);

	/** PROPFIND with Depth 1: the resource itself first, then its children. */
	List<DavResource> list(String url) throws IOException;

	/** HEAD: true on 2xx, false on 404. */
	boolean exists(String url) throws IOException;

	void delete(String url) throws IOException;

	/** MKCOL */
	void createDirectory(String url) throws IOException;

	/** MOVE, replacing an existing destination. */
	void move(String sourceUrl, String destinationUrl) throws IOException;

	/** COPY, replacing an existing destination. */
	void copy(String sourceUrl, String destinationUrl) throws IOException;
}
