/*
 * Sends the /nas/add/user request with all parameters URL-encoded in the query string and no body,
 * then reads the text reply. A reply containing <error><reason> becomes a SERVER_REPORT_ERROR
 * carrying the reason text; any other reply counts as success and becomes the result message.
 * getResult is null until setResponse or setError runs.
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

public class ILSETAddUserMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/nas/add/user";
	private ILCredential account;
	private String reqUrl;
	/**
	 * Never assigned, so getReqBody returns null.
	 */
	private String reqBody;
	private ILSettingResult result;

	public static ILSETAddUserMsg makeMsg(String username, String password, String hash, ILCredential account) {
		// Each value goes through encodeParam, so an & or = inside a password cannot split the
		// query.
		String reqParamterString = "?username=" + encodeParam(username) + "&password=" + encodeParam(password) + "&hash=" + encodeParam(hash);
		return new ILSETAddUserMsg(account, reqParamterString);
	}

	/**
	 * String.valueOf turns a null argument into the text "null" rather than throwing.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
		
	private ILSETAddUserMsg(ILCredential account, String reqParamterString){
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
			// For "<error><reason>busy</reason></error>", sPos is 7 + 8 = 15 and ePos is 19,
			// giving "busy".
			String reasonString = respContentStr.substring(sPos, ePos);
			ILError chgError = new ILError(ILIError.SERVER_REPORT_ERROR, reasonString,ILIError.UAction.DO_NOTHING,  null, false);
			setError(chgError);
		} else {			
			// Status 0 with the raw reply as message and an empty data map.
			result = new ILSettingResult(0, respContentStr, new HashMap<String, String>(1));
		}
	}

	@Override
	public void setError(String errMsg, Exception e) {
		setErrorResult(errMsg, e);
	}
	
	@Override
	public void setError(ILIError error) {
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
