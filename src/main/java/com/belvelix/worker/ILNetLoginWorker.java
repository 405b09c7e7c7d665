/*
 * Logs in to the server in two HTTP steps and packs the outcome into an ILLoginResult. doPhaseOne
 * fetches the hash endpoint and parses an ILLoginMsg that carries an RSA modulus, a public
 * exponent and a hash. doPost encrypts the user's password with that key, posts it together with
 * the hash, and copies the server's reply into the instance fields. doWork runs the two steps in
 * that order, builds an ILLoginInfo from the fields and the key values, and turns every exception
 * into an error result instead of throwing.
 */
package com.belvelix.worker;

import android.net.Uri;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.http.ILLoginMsg;
import com.belvelix.http.xml.ILLoginRespXMLMsg;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILLoginResult;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ILNetLoginWorker extends ILAHttpClientWorker {
	
	private final HttpClient client;
	private final ILCredential credential;

	/**
	 * These fields are filled by doPost; if the reply parses to null, doWork reports these
	 * defaults ("" or "0").
	 */
	private String sessionString = "";
	private String ip = "";
	private String macsString = "";
	
	private String freeSpace = "0";
	private String usedSpace = "0";
	
	private String p2pUid = "";
	
	private String serverName = "";
	
    private static final String TAG = "ILNetLoginWorker";
	private static final String kNAS_GEN_HASH = "/nas/gen/hash";

	public ILNetLoginWorker(ILCredential credential) {
		this.credential = credential;
		client = buildDefaultHttpClient(60, 60);
	}
	
	@Override
	void initIncrement() {
		
	}

	@Override
	public ILIResult doWork() {
		// The first step must run before the second, because doPost needs the modulus, exponent
		// and hash from msg.
		try {
			ILLoginMsg msg = doPhaseOne();
			doPost(msg);
			ILLoginInfo loginInfo = new ILLoginInfo();
			loginInfo.serverName = serverName;
			loginInfo.sessionString = sessionString;
			loginInfo.macsString = macsString;
			loginInfo.cipherModulus = msg.getModulus();
			loginInfo.cipherPublic = msg.getPublic();
			loginInfo.freeSpace = freeSpace;
			loginInfo.usedSpace = usedSpace;
			loginInfo.ip = ip;
			loginInfo.p2pUid = p2pUid;		
			ILLoginResult result = new ILLoginResult(loginInfo);
			logNetStatus(true);
			return result;
			
		} catch (MalformedURLException e) {		
			
			ILError error = new ILError(ILIError.CLIENT_ERROR, 
									ILIError.Reason.BAD_URI, 
									ILIError.UAction.INFO_ADMIN,
									e, false);
			ILLoginResult result = new ILLoginResult(error);
			return result;
			
			
		} catch (ConnectException e) {
			
			ILError error = new ILError(ILIError.SERVER_CONN_ERROR, 
									ILIError.Reason.NETWORK_IS_DOWN, 
									ILIError.UAction.CHECK_NET,
									e, false);
			ILLoginResult result = new ILLoginResult(error);
			// logNetStatus is called on success and only for the connect, timeout and general I/O
			// failures, not for URL, protocol, login or unexpected errors.
			logNetStatus(false);
			return result;
			
		} catch (ClientProtocolException e) {			
			
			ILError error = new ILError(ILIError.SERVER_ERROR, 
									ILIError.Reason.INVALID_SERVER_RESP, 
									ILIError.UAction.DO_LATER,
									e, false);
			ILLoginResult result = new ILLoginResult(error);
			return result;
			
		} catch (SocketTimeoutException e){
			
			ILError error = new ILError(ILIError.WITHOUT_NET_ERROR, 
									ILIError.Reason.SOCKET_TIMEOUT, 
									ILIError.UAction.DO_LATER,
									e, false);
			ILLoginResult result = new ILLoginResult(error);
			logNetStatus(false);
			return result;
			
		} catch (IOException e) {
			
			ILError error = new ILError(ILIError.WITHOUT_NET_ERROR, 
									ILIError.Reason.IO_FAIL, 
									ILIError.UAction.CHECK_NET,
									e, false);
			ILLoginResult result = new ILLoginResult(error);
			logNetStatus(false);
			return result;
			
			
		}catch (ILError e) {
			
			ILLoginResult result = new ILLoginResult(e);			
			return result;
			
			
		}catch (Throwable e2) {
			
			ILError error = new ILError(ILIError.UNEXPECTED_ERROR, e2.getMessage(), ILIError.UAction.INFO_ADMIN, e2, false);
			ILLoginResult result = new ILLoginResult(error);
			return result;
			
		}
	}
	
	private ILLoginMsg doPhaseOne() throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(credential.getUri(kNAS_GEN_HASH));
		HttpResponse resp = client.execute(httpGet);		
		int statusCode = resp.getStatusLine().getStatusCode();
		// Any status other than 200 is reported as a protocol error, and doWork maps that to
		// INVALID_SERVER_RESP.
		if (statusCode != 200) {
			throw new ClientProtocolException("Login Response Error: ["
					+ resp.getStatusLine().getReasonPhrase() + " ,code="
					+ statusCode + "]");
		}
		String content = EntityUtils.toString(resp.getEntity(), "utf-8");
		ILLoginMsg msg = getLoginMsg(content);
		return msg;
	}
	
	private void doPost(ILLoginMsg msg) throws ILError, ParseException, IOException {
			
		// crypt returns null if building the key or encrypting fails, and that null becomes a
		// CIPHER_FAIL error.
		String crypt = crypt(msg.getModulus(), msg.getPublic(), credential.getUserPass());
		if (crypt == null) {
			throw new ILError(ILIError.CLIENT_ERROR, 
					ILIError.Reason.CIPHER_FAIL, 
					ILIError.UAction.INFO_ADMIN,
					null, false);
		}		
		String loginString = credential.getUri(getLoginUrlString(credential.getUserName(), crypt, msg.getHash()));
		HttpPost httpPost = new HttpPost(loginString);		
		// The login data travels in the query string and the POST has no body, so this step
		// decides success from the response text, not from the status code.
		HttpResponse resp = client.execute(httpPost);
		String content = EntityUtils.toString(resp.getEntity(), "utf-8");
		LogUtils.printLog("login", "resp=" + content);
		//login failed
		if(content.contains("<error><reason>")) {
			int sPos = content.indexOf("<reason>") + "<reason>".length();
			int ePos = content.indexOf("</reason>");
			String reasonString = content.substring(sPos, ePos);
			throw new ILError(ILIError.USER_PASS_ERROR, 
					reasonString, 
					ILIError.UAction.PLEASE_TRY_AGAIN,
					null, false);			
		}
		// The session value is the hash from the first step, not a value from the login reply.
		sessionString = msg.getHash();
		ILLoginRespXMLMsg respXMLMsg = getLoginRespMsg(content);
		if (respXMLMsg != null) {
			ip = respXMLMsg.getIpAddr();
			macsString = respXMLMsg.getMacAddr();
			freeSpace = respXMLMsg.getFreeSpace();
			usedSpace = respXMLMsg.getUsedSpace();		
			p2pUid = respXMLMsg.getP2pUid();	
			serverName = respXMLMsg.getServerName();
		}
	}

	 
	private ILLoginMsg getLoginMsg(String xml) throws ClientProtocolException {
		ILLoginMsg loginMsg;
		Serializer serializer = new Persister();
		try {			
			// A parse failure is rethrown as ClientProtocolException, with the raw XML kept in the
			// message.
			loginMsg = serializer.read(ILLoginMsg.class, xml);
			LogUtils.printLog("login", "login gen hash=" + loginMsg);			
		} catch (Exception e) {
			throw new ClientProtocolException("Login Format Error:" + e.getMessage() + " [" + xml + "]");
		}
		return loginMsg;
	}
	
	private ILLoginRespXMLMsg getLoginRespMsg(String xml) throws ClientProtocolException {
		ILLoginRespXMLMsg loginMsg;
		Serializer serializer = new Persister();
		try {			
			loginMsg = serializer.read(ILLoginRespXMLMsg.class, xml);
			LogUtils.printLog(TAG, "ILLoginRespXMLMsg=" + loginMsg);			
		} catch (Exception e) {
			throw new ClientProtocolException("Login Response Format Error:" + e.getMessage() + " [" + xml + "]");
		}
		return loginMsg;
	}
	
	/**
	 * Only the user name is URL-encoded, so "a b" becomes "a%20b". The password is already hex and
	 * the hash is used unchanged.
	 */
	private String getLoginUrlString(String userName, String encPass, String hashValue) {
		return "/nas/login" + "?user=" + Uri.encode(userName)
											+ "&pass=" + encPass
											+ "&hash=" + hashValue
											+ "&lang=en-us";
	}

	private String crypt(String n, String e, String password) {
		
		String result = null;
		PublicKey key;
   	    // Both key values arrive as hex strings, so "10001" parses to 65537.
   	    BigInteger modulus = new BigInteger(n, 16);
   	    BigInteger pub = new BigInteger(e, 16);
   	    key = generateRsaPublicKey(modulus, pub);
   	    if (key != null) {   	   
   	    	// getBytes() uses the platform default charset, so the bytes encrypted depend on that
   	    	// charset.
   	    	byte[] enc = rsaEncrypt(password.getBytes(), key);
   	    	if (enc == null) {
   	    		result = null;
   	    	} else {
   	    		result = bytesToHex(enc);
   	    	}	
   	    } else {
   	    	Log.e(TAG, "key gen fail");
   	    }		
   	    return result;
	}
	
	
	private PublicKey generateRsaPublicKey(BigInteger modulus, BigInteger publicExponent){
        PublicKey key;

        try {
                // 1.generate the key
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                RSAPublicKeySpec keSpec = new RSAPublicKeySpec(modulus, publicExponent);
                key = keyFactory.generatePublic(keSpec);
        }catch (Exception e) {
        	Log.e(TAG, "gen key error=" + e.toString());             
            key = null;
        }
        return key;
	}
	
	/**
	 * With PKCS#1 padding the input can be at most the modulus length minus 11 bytes, which is 117
	 * bytes for a 1024-bit key. Longer input makes doFinal throw, and this method then returns
	 * null.
	 */
	private byte[] rsaEncrypt(byte[] original, PublicKey key){
        byte[] encrypted;
        
        try	{
                // 1.gen the cipher
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // 2.encrypt
                cipher.init(Cipher.ENCRYPT_MODE, key);               
                encrypted = cipher.doFinal(original);
        } catch (Exception e) {
        	Log.e(TAG, "encrypt error=" + e.toString());              
            encrypted = null;
        }

        return encrypted;
	}
    
	private String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
             // Each byte becomes two lowercase hex digits, and negative bytes are treated as
             // unsigned, so 10 gives "0a" and -1 gives "ff".
             result.append(String.format("%1$02x", b));
        }
        return result.toString();
	}	
	
}
