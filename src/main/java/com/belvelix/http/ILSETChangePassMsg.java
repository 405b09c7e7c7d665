/*
 * Sends the /nas/edit/user request carrying user name, current password, new password and hash,
 * each URL-encoded in the query string, with no body. setResponse treats a reply containing
 * <error><reason> as a SERVER_REPORT_ERROR holding the text between the reason tags; every other
 * reply is a success whose message is the raw reply. getResult is null before either setter runs.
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

public class ILSETChangePassMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/nas/edit/user";
	private ILCredential account;
	private String reqUrl;
	/**
	 * Never assigned, so getReqBody returns null.
	 */
	private String reqBody;
	private ILSettingResult result;

	public static ILSETChangePassMsg makeMsg(String name, String password, String newpassword, String hash, ILCredential account) {
		// Encoding each value keeps passwords containing &, = or spaces intact; a space is sent as
		// "+".
		String reqParamterString = "?username=" + encodeParam(name) + "&password=" + encodeParam(password) + "&newpassword=" + encodeParam(newpassword) + "&hash=" + encodeParam(hash);
		return new ILSETChangePassMsg(account, reqParamterString);
	}

	/**
	 * A null value becomes the literal text "null" through String.valueOf; UTF-8 is always
	 * available, so the catch only satisfies the checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
		
	private ILSETChangePassMsg(ILCredential account, String reqParamterString){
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
			// Server reports failures as <error><reason>...</reason></error>
			int sPos = respContentStr.indexOf("<reason>") + "<reason>".length();
			int ePos = respContentStr.indexOf("</reason>");
			// The reason is cut from just after the first "<reason>" to the first "</reason>"; for
			// "<error><reason>denied</reason></error>" that is indices 15 to 21, giving "denied".
			String reasonString = respContentStr.substring(sPos, ePos);
			ILError chgError = new ILError(ILIError.SERVER_REPORT_ERROR, reasonString,ILIError.UAction.DO_NOTHING,  null, false);
			setError(chgError);
		} else {			
			// Success carries status 0, the raw reply text and an empty map.
			result = new ILSettingResult(0, respContentStr, new HashMap<String, String>(1));
		}
	}

	@Override
	public void setError(String errMsg, Exception e) {
		setErrorResult(errMsg, e);
	}
	
	@Override
	public void setError(ILIError error) {
		// Replaces any earlier result, including one set by setResponse.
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
