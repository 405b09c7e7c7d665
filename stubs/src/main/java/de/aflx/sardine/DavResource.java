/*
 * Stand-in for sardine-android's DavResource (de.aflx.sardine), which is not served: one
 * resource of a PROPFIND multistatus reply.
 */
package de.aflx.sardine;

import java.util.Date;
import java.util.Map;

public class DavResource {

	private final String path;
	private final Date creation;
	private final Date modified;
	private final Long contentLength;
	private final boolean directory;
	private final Map<String, String> customProps;

	/**
	 * @param path          decoded path of the href, e.g. /webdav/home/a b.txt
	 * @param contentLength -1 when the server gives none
	 * @param customProps   properties outside the standard DAV ones, by local name
	 */
	public DavResource(String path, Date creation, Date modified, Long contentLength,
			boolean directory, Map<String, String> customProps) {
		this.path = path;
		this.creation = creation;
		this.modified = modified;
		this.contentLength = contentLength;
		this.directory = directory;
		this.customProps = customProps;
	}

	public String getPath() {
		return path;
	}

	/** The last segment of the path. */
	public String getName() {
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public Date getCreation() {
		return creation;
	}

	public Date getModified() {
		return modified;
	}

	public Long getContentLength() {
		return contentLength;
	}

	public boolean isDirectory() {
		return directory;
	}

	public Map<String, String> getCustomProps() {
		return customProps;
	}
}
