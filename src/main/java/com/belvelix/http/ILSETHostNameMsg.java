/*
 * Sets the host name through /nas/set/hostname, sending the session hash and new host name
 * URL-encoded in the query string with no body. A reply containing <error><reason> becomes a
 * SERVER_REPORT_ERROR with the reason text, and every other reply is a success whose message is
 * the raw reply. getResult is null until a setter runs.
 */
package com.belvelix.http;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILSettingResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ILSETHostNameMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/nas/set/hostname";
	private ILCredential account;
	private String reqUrl;
	private String reqBody;
	private ILSettingResult result;

	public static ILSETHostNameMsg makeMsg(String hostname, ILCredential account, String hash) {
		// Both values are encoded, so a host name with spaces or & stays one parameter; "my nas"
		// is sent as "my+nas".
		String reqParamterString = "?session=" + encodeParam(hash) + "&hostname=" + encodeParam(hostname);
		return new ILSETHostNameMsg(account, reqParamterString);
	}

	/**
	 * A null value becomes "null" through String.valueOf; UTF-8 always exists, so the catch only
	 * satisfies the checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
		
	private ILSETHostNameMsg(ILCredential account, String reqParamterString){
		this.account = account;
		this.reqUrl = account.getUri(CGI_PATH) + reqParamterString;
	}
	
	@Override
	public String getReqUrl() {
		return this.reqUrl;
	}

	@Override
	public String getReqBody() {
		return this.reqBody;
	}

	@Override
	public void setResponse(String respContentStr) {
		if (respContentStr.contains("<error><reason>")) {
			// The reason text runs from just past the first "<reason>" to the first "</reason>";
			// "<error><reason>bad name</reason></error>" gives "bad name".
			int sPos = respContentStr.indexOf("<reason>") + "<reason>".length();
			int ePos = respContentStr.indexOf("</reason>");
			String reasonString = respContentStr.substring(sPos, ePos);
			ILError chgError = new ILError(ILIError.SERVER_REPORT_ERROR, reasonString,ILIError.UAction.DO_NOTHING,  null, false);
			setError(chgError);
		} else {			
			// Status 0, the raw reply as message, and an empty data map.
			result = new ILSettingResult(0, respContentStr, new HashMap<String, String>(1));
		}
	}

	@Override
	public void setError(String errMsg, Exception e) {
		setErrorResult(errMsg, e);
	}
	
	@Override
	public void setError(ILIError error) {
		// Replaces any earlier result.
		result = new ILSettingResult(error);
	}
	
	@Override
	public ILIResult getResult() {
		return this.result;
	}

	private void setErrorResult(String detailErrMsg, Exception e) {
		ILIError result = new ILTaskFail(detailErrMsg, e);
		this.result = new ILSettingResult(result);
	}
}
