/*
 * Performs an HTTP GET or PUT against a URL that is protected by digest authentication, in two
 * rounds. An unauthenticated request goes first: either a PUT whose body is a CRLF, or a plain
 * GET. Its response must be 401. The WWW-Authenticate challenge from that response is split into
 * key/value fields, and from them an MD5 response is built over the username, realm, password,
 * request method, URL and nonce. A new connection to the same URL is returned with that
 * Authorization header attached but not yet connected, and the first connection is disconnected.
 * Every failure reaches the caller as an IOException.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public abstract class ILAHttpURLConnWorker extends ILAbstractWorker{
	private final static String TAG = "ILAbstractNetWorker";

    protected final HttpURLConnection httpPut(final String host,final String username,final String passwd)throws IOException{
    	String encodedUrlString = ILUtil.urlEncode(host);
    	HttpURLConnection conn = httpPutAuth(encodedUrlString);
    	// getResponseCode runs the exchange and blocks until the status arrives. Any code other
    	// than 401 (even 200) counts as an error, because without a challenge there is nothing to
    	// authenticate with.
    	if (conn.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED){
    		conn.disconnect();
    		throw new IOException("expected 401 but not 401");
    	}
    	// The first connection is still needed here for its challenge header, request method and
    	// URL, so it is disconnected only after the new connection has been built.
    	HttpURLConnection newConn = prepareDigestAuthConnection(conn,username,passwd);
    	if (newConn == null){
    		conn.disconnect();
    		throw new IOException("auth failed");
    	}
    	conn.disconnect();
    	return newConn;
    }
    
    /*
     * Fetch the entity at the specified host, by executing httpGet at the specified host
     * @note handle digest authentication
     */
    protected final HttpURLConnection httpGet(final String host,final String username,final String passwd)throws IOException{
    	//1 check connect
    	//2 check authentication
    	String encodedUrlString = ILUtil.urlEncode(host);
    	// Same two-round flow as httpPut. The first request is a bare GET, and its status is read
    	// on the next line.
    	HttpURLConnection conn = httpGetAuth(encodedUrlString);
    	if (conn.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED){
    		conn.disconnect();
    		throw new IOException("expected 401 but not 401");
    	}
    	HttpURLConnection newConn = prepareDigestAuthConnection(conn,username,passwd);
    	if (newConn == null){
    		conn.disconnect();
    		throw new IOException("auth failed");
    	}
    	conn.disconnect();
    	return newConn;
    }
    
    /*
     * try to http put to host without authentication 
     * @ASSERT encodedUrlString is encoded
     */
    private HttpURLConnection httpPutAuth(final String encodedUrlString)throws IOException{
    	URL url = new URL(encodedUrlString);  
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();    
    	// A PUT needs doOutput. Writing the CRLF body and closing the stream sends the request,
    	// and httpPut then reads the status.
    	conn.setDoOutput(true);  
    	conn.setUseCaches(false);
    	conn.setRequestMethod("PUT");
    	DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
    	dos.writeBytes("\r\n");  
    	dos.flush();       
    	dos.close();
    	return conn;
    }
    
    /*
     * try to http get protected by digest authentication 
     */
    private HttpURLConnection httpGetAuth(final String encodedUrlString)throws IOException{
    	URL url = new URL(encodedUrlString);  
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();    
    	conn.setDoInput(true);// Allow Inputs      
        conn.setUseCaches(false);// Don't use a Cached Copy      
    	conn.connect();
    	return conn;
    } 
	  
    /*
     * create and set up new connection protected by digest authentication
     */
    private HttpURLConnection prepareDigestAuthConnection (final HttpURLConnection conn,final String username, final String passwd){
	    // A header such as Digest realm="r", nonce="n", qop="auth" is handled. Any other scheme,
	    // or a missing header, makes this method return null.
	    String authurl = conn.getHeaderField("WWW-Authenticate");
	    HttpURLConnection newConn = null;
	    // Nonce count used in the hash below. It must equal the nc value written into the header.
	    String cnt = "00000001";

	    if (authurl != null && authurl.startsWith("Digest ")) {
		    // 7 is the length of "Digest ", so only the field list is parsed.
		    HashMap<String, String> authFields = splitAuthFields(authurl.substring(7));
		  
	
		    MessageDigest md5;
		    
		    String HA1 = null;
		    String HA2 = null;
	
		    try {
		      md5 = MessageDigest.getInstance("MD5");
		    } catch (NoSuchAlgorithmException e) {
		      // A null return becomes "auth failed" in httpGet/httpPut.
		      return newConn;
		    }
		    
		     try {
		    	 md5.reset();
			     // HA1 = MD5("username:realm:password") as hex. If the challenge lacks a realm,
			     // the map returns null and the text "null" is hashed.
			     String ha1str = username + ":" + authFields.get("realm") + ":" + passwd;   
			     md5.update(ha1str.getBytes("ISO-8859-1"));
			     byte dig[] = md5.digest();   
			     HA1 = ILUtil.bytesToHexString(dig);
			    
		      } catch (UnsupportedEncodingException e) {
		    	  return newConn;
		     	}
		    URL url = conn.getURL();
		     try {
		    	 md5.reset();
			     // HA2 hashes the first request's method with scheme, host and path only. getHost
			     // drops the port and getPath drops the query.
			     String ha2str = conn.getRequestMethod() + ":" + url.getProtocol() + "://" + url.getHost() + url.getPath();
			     LogUtils.printLog(TAG, "ha2str=" + ha2str);
			     md5.update(ha2str.getBytes("ISO-8859-1"));   
			     byte dig[] = md5.digest();   
			     HA2 = ILUtil.bytesToHexString(dig);
			     LogUtils.printLog(TAG, "HA2=" + HA2);
			     
			     
			     md5.reset();
			     // Response = MD5(HA1:nonce:nc:cnonce:qop:HA2). The cnonce and qop here must match
			     // the values sent in the header, or the server's hash will differ.
			     String ha3str = HA1 + ":" + authFields.get("nonce") + ":" + cnt + ":" + "5d490a496ba6864e" + ":" + "auth" + ":" + HA2;   
			     LogUtils.printLog(TAG, "ha3str=" + ha3str);
			     md5.update(ha3str.getBytes("ISO-8859-1"));   
			     dig = md5.digest();   
			     String HA3 = ILUtil.bytesToHexString(dig);
			     LogUtils.printLog(TAG, "HA3=" + HA3);

			     StringBuilder authHeader = new StringBuilder(128);   
			     authHeader.append("Digest ");   
			     authHeader.append("username").append("=\"").append(username).append("\",");
			     authHeader.append("realm").append("=\"").append(authFields.get("realm")).append("\",");
			     authHeader.append("nonce").append("=\"").append(authFields.get("nonce")).append("\",");   
			     // This uri must be the same string that was hashed into HA2.
			     authHeader.append("uri=\"").append(url.getProtocol() + "://" + url.getHost() + url.getPath()).append("\",");   
			     authHeader.append("response").append("=\"").append(HA3).append("\",");   
			     authHeader.append("qop=auth, nc=00000001,");   
			    
			     authHeader.append(" cnonce=\"5d490a496ba6864e\",");   
			     authHeader.append("algorithm=MD5");   

			     // Only opens a connection object and attaches the header. No request is sent
			     // until the caller uses it.
			     newConn = (HttpURLConnection) conn.getURL().openConnection();
			     newConn.addRequestProperty("Authorization", authHeader.toString());
			     LogUtils.printLog(TAG, "header=" + authHeader.toString());
		      } catch (UnsupportedEncodingException e) {
		    	  return newConn;
		     	}
		     catch(IOException e){
		    	 Log.e(TAG, "new conn fail=" + e.toString());
		    	 newConn = null;
		     }
    	}
	    
	    return newConn;
    }

	/**
	 * Splits on commas, then splits each pair once at the first run of '=' or whitespace, and
	 * strips every quote. For example, realm="cam", nonce="ab" becomes {realm=cam, nonce=ab}. A
	 * piece with no value is skipped.
	 */
	private static HashMap<String,String> splitAuthFields(String authFields)
	  {
	    HashMap<String,String> fields = new HashMap<String,String>(3);

	    String[] someKVPair = authFields.split(",");
	    for (String kvpair : someKVPair)
	    {
	      String[] kvparts = kvpair.trim().split("[=\\s]+", 2);  // trim leading/trailing whitespace, then split on '=' + whitespace occurring first
	      if (2 == kvparts.length)
	      {
	        fields.put(kvparts[0], kvparts[1].replaceAll("\"", ""));  // replace all double quotes with nothing
	      }
	    }

	    return fields;
	  }

}
