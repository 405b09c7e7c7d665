/*
 * Stand-in for sardine-android's client (de.aflx.sardine), which is not served: WebDAV
 * requests (PROPFIND, HEAD, DELETE, MKCOL, MOVE, COPY) sent with HttpClient
 * (ch.boye.httpclientandroidlib), multistatus replies read with the JDK's XML parser.
 */
package de.aflx.sardine.impl;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.auth.AuthScope;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.ResponseHandler;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.RequestBuilder;
import ch.boye.httpclientandroidlib.client.protocol.HttpClientContext;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.auth.BasicScheme;
import ch.boye.httpclientandroidlib.impl.client.BasicAuthCache;
import ch.boye.httpclientandroidlib.impl.client.BasicCredentialsProvider;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

public class SardineImpl implements Sardine {

	private static final String DAV = "DAV:";
	private static final String ALLPROP =
			"<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";
	/** The RFC 4918 properties; every other property is a custom one. */
	private static final Set<String> DAV_PROPS = new HashSet<String>(Arrays.asList("creationdate",
			"displayname", "getcontentlanguage", "getcontentlength", "getcontenttype", "getetag",
			"getlastmodified", "lockdiscovery", "resourcetype", "supportedlock"));
	/** RFC 1123 (getlastmodified) and ISO 8601 (creationdate). */
	private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX" };

	private final BasicCredentialsProvider credentials = new BasicCredentialsProvider();
	private final BasicAuthCache authCache = new BasicAuthCache();
	private int connectTimeout = -1;
	private int socketTimeout = -1;
	private CloseableHttpClient client;

	public SardineImpl(String username, String password) {
		if (username != null) {
			credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
		}
	}

	@Override
	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
		client = null;
	}

	@Override
	public void setSocketTimeout(int millis) {
		socketTimeout = millis;
		client = null;
	}

	@Override
	public void enablePreemptiveAuthentication(String host, int port) {
		authCache.put(new HttpHost(host, port, "http"), new BasicScheme());
	}

	@Override
	public List<DavResource> list(final String url) throws IOException {
		RequestBuilder request = RequestBuilder.create("PROPFIND").setUri(url).addHeader("Depth", "1")
				.setEntity(new StringEntity(ALLPROP, ContentType.create("text/xml", "UTF-8")));
		return execute(request, "Failed to list " + url, response -> parseMultistatus(response));
	}

	@Override
	public boolean exists(String url) throws IOException {
		return execute(RequestBuilder.head(url), null, response -> {
			int status = response.getStatusLine().getStatusCode();
			if (status == 404) {
				return false;
			}
			check(response, "Failed to check " + url);
			return true;
		});
	}

	@Override
	public void delete(String url) throws IOException {
		execute(RequestBuilder.delete(url), "Failed to delete " + url, null);
	}

	@Override
	public void createDirectory(String url) throws IOException {
		execute(RequestBuilder.create("MKCOL").setUri(url), "Failed to create " + url, null);
	}

	@Override
	public void move(String sourceUrl, String destinationUrl) throws IOException {
		execute(RequestBuilder.create("MOVE").setUri(sourceUrl).addHeader("Destination", destinationUrl)
				.addHeader("Overwrite", "T"), "Failed to move " + sourceUrl, null);
	}

	@Override
	public void copy(String sourceUrl, String destinationUrl) throws IOException {
		execute(RequestBuilder.create("COPY").setUri(sourceUrl).addHeader("Destination", destinationUrl)
				.addHeader("Overwrite", "T"), "Failed to copy " + sourceUrl, null);
	}

	/**
	 * Sends the request; the reply must be 2xx unless a handler reads it (msg then null). The
	 * reply body is consumed either way.
	 */
	private <T> T execute(RequestBuilder request, final String msg, final ResponseHandler<T> handler)
			throws IOException {
		if (client == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout)
					.setSocketTimeout(socketTimeout).build();
			client = HttpClientBuilder.create().setDefaultRequestConfig(config)
					.setDefaultCredentialsProvider(credentials).build();
		}
		HttpClientContext context = HttpClientContext.create();
		context.setAuthCache(authCache);
		return client.execute(request.build(), response -> {
			if (msg != null) {
				check(response, msg);
			}
			return handler == null ? null : handler.handleResponse(response);
		}, context);
	}

	private static void check(HttpResponse response, String msg) throws SardineException {
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
			throw new SardineException(msg, status.getStatusCode(), status.getReasonPhrase());
		}
	}

	private static List<DavResource> parseMultistatus(HttpResponse response) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(response.getEntity().getContent());
		} catch (Exception e) {
			throw new IOException("Invalid multistatus reply", e);
		}
		List<DavResource> resources = new ArrayList<DavResource>();
		NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
		for (int i = 0; i < responses.getLength(); i++) {
			resources.add(parseResource((Element) responses.item(i)));
		}
		return resources;
	}

	private static DavResource parseResource(Element response) throws IOException {
		String href = childText(response, "href");
		if (href == null) {
			throw new IOException("Multistatus response without href");
		}
		String path;
		try {
			path = new URI(href).getPath();
		} catch (URISyntaxException e) {
			path = href;
		}
		boolean directory = false;
		Date creation = null;
		Date modified = null;
		Long contentLength = -1L;
		Map<String, String> custom = new HashMap<String, String>();
		for (Element propstat : children(response, DAV, "propstat")) {
			String status = childText(propstat, "status");
			if (status != null && !status.contains(" 200")) {
				continue;
			}
			for (Element prop : children(propstat, DAV, "prop")) {
				for (Element p : children(prop, null, null)) {
					String name = p.getLocalName();
					if (!DAV.equals(p.getNamespaceURI()) || !DAV_PROPS.contains(name)) {
						custom.put(name, p.getTextContent().trim());
					} else if (name.equals("resourcetype")) {
						directory = !children(p, DAV, "collection").isEmpty();
					} else if (name.equals("getcontentlength")) {
						try {
							contentLength = Long.valueOf(p.getTextContent().trim());
						} catch (NumberFormatException e) {
							contentLength = -1L;
						}
					} else if (name.equals("creationdate")) {
						creation = parseDate(p.getTextContent().trim());
					} else if (name.equals("getlastmodified")) {
						modified = parseDate(p.getTextContent().trim());
					}
				}
			}
		}
		return new DavResource(path, creation, modified, contentLength, directory, custom);
	}

	/** Element children, filtered by namespace and local name when those are given. */
	private static List<Element> children(Element parent, String ns, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (ns == null || ns.equals(n.getNamespaceURI()))
					&& (name == null || name.equals(n.getLocalName()))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private static String childText(Element parent, String name) {
		List<Element> found = children(parent, DAV, name);
		return found.isEmpty() ? null : found.get(0).getTextContent().trim();
	}

	private static Date parseDate(String value) {
		for (String format : DATE_FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			parser.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return parser.parse(value);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}
}
