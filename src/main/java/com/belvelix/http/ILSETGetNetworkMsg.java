/*
 * Requests /nas/get/network using the given hash as the session parameter, unencoded, and logs the
 * URL and reply under the "login" tag. A reply containing <error><reason> becomes a
 * SERVER_REPORT_ERROR whose text ends with "(get network)"; any other reply is a success carrying
 * the raw text.
 */
package com.belvelix.http;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILSettingResult;

import java.util.HashMap;

public class ILSETGetNetworkMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/nas/get/network";
	private ILCredential account;
	private String reqUrl;
	private String reqBody;
	private ILSettingResult result;

	public static ILSETGetNetworkMsg makeMsg(ILCredential account, String hash) {
		// The hash is appended as given, with no URL encoding.
		String reqParamterString = "?session=" + hash;
		return new ILSETGetNetworkMsg(account, reqParamterString);
	}
	
	private ILSETGetNetworkMsg(ILCredential account, String reqParamterString){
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
		// The full URL, including the session value, and the full reply go to the log.
		LogUtils.printLog("login","get network, url=[" + getReqUrl() + "] ,resp=[" + respContentStr + "]");
		
		if (respContentStr.contains("<error><reason>")) {
			// Server reports failures as <error><reason>...</reason></error>
			int sPos = respContentStr.indexOf("<reason>") + "<reason>".length();
			int ePos = respContentStr.indexOf("</reason>");
			String reasonString = respContentStr.substring(sPos, ePos);
			// The suffix tells this failure apart from the same server reason seen on other
			// requests; "busy" is reported as "busy(get network)".
			ILError chgError = new ILError(ILIError.SERVER_REPORT_ERROR, reasonString + "(get network)",ILIError.UAction.DO_NOTHING,  null, false);
			setError(chgError);
		} else {			
			// Success carries status 0, the raw reply and an empty map.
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
	}
}
