/*
 * Asks /nas/leave to power off or reboot after a number of minutes, with every parameter in the
 * query string. The reply is never parsed, so setResponse always builds a success result; only
 * setError produces a failure.
 */
package com.belvelix.http;

import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILSettingResult;

import java.util.HashMap;

public class ILSETShutDownOrRebootMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/nas/leave";
	private ILCredential account;
	private String reqUrl;
	private String reqBody;
	private ILSettingResult result;

	public static ILSETShutDownOrRebootMsg makeMsg(boolean isShutDown, int minutes, ILCredential account, String hash) {
		// isShutDown picks "poweroff" or "reboot"; makeMsg(false, 5, account, h) yields
		// "?session=h&action=reboot&time=5". Neither hash nor minutes is encoded or range-checked.
		String reqParamterString = "?session=" + hash + "&action=" + (isShutDown ? "poweroff" : "reboot") + "&time="+minutes;
		return new ILSETShutDownOrRebootMsg(account, reqParamterString);
	}
	
	private ILSETShutDownOrRebootMsg(ILCredential account, String reqParamterString){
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
	public void setResponse(String xmlStr) {
		// Any response counts as success.
		result = new ILSettingResult(0, "operation done=" + xmlStr, new HashMap<String, String>(1));
	}

	@Override
	public void setError(String errMsg, Exception e) {
		setErrorResult(errMsg, e);
	}
	
	@Override
	public void setError(ILIError error) {
		// Replaces any earlier result, including a success from setResponse.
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
