/*
 * Builds a factory-reset request and turns its JSON reply into a setting result. The constructor
 * resolves the URL from the credential and serializes a request whose action is "reset". The
 * caller reads getReqUrl and getReqBody, then passes the reply text to setResponse or a failure to
 * setError. Each path replaces the one result field that getResult returns, so it is null until
 * one of them runs.
 */
package com.belvelix.http;

import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.http.json.ILSPResetFactorySettingReq;
import com.belvelix.http.json.ILSPResetFactorySettingResp;
import com.belvelix.ijson.Gson;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILSettingResult;

import java.util.HashMap;
import java.util.Map;

public class ILSPResetFactorySettingMsg implements ILIHttpMsg {
	
	private static final String CGI_PATH = "/api/factory_setting";
	private ILCredential account;
	private ILSPResetFactorySettingReq req;
	private ILSPResetFactorySettingResp resp;
	
	private String reqUrl;
	private String reqBody;
	
	private ILSettingResult result;

	public static ILSPResetFactorySettingMsg makeMsg(ILCredential account, String adminSession) {
		ILSPResetFactorySettingReq req = new ILSPResetFactorySettingReq();
		return new ILSPResetFactorySettingMsg(account,req);
	}
	
	public ILSPResetFactorySettingMsg(ILCredential account,ILSPResetFactorySettingReq req) {
		this.account = account;
		this.reqUrl  = account.getUri(CGI_PATH);
		this.req 	 = req;
		
		// Serialized once at construction; getReqBody always returns this text.
		makeReqBody();
	}

	private void makeReqBody() {
		Gson gson = new Gson();
		reqBody = gson.toJson(req);
	}

	@Override
	public String getReqUrl() {
		return reqUrl;
	}

	@Override
	public String getReqBody() {
		return reqBody;
	}

	@Override
	public void setResponse(String content) {
		Gson gson = new Gson();
		resp = gson.fromJson(content, ILSPResetFactorySettingResp.class);
		if (resp == null) {
			setError("Empty response", null);
			return;
		}
		
		// A nonzero status code is a failure whose message joins code and status message; only
		// code 0 reaches the success branch.
		if (resp.response.statusCode != 0) {// fail case
			setError("search response fail="+resp.response.statusCode
					+",msg="+resp.response.statusMessage, null);
			return;
		}
		
		Map<String, String> dataMap = makeData();
		
		result = new ILSettingResult(resp.response.statusCode, resp.response.statusMessage,
				dataMap);
	}

	private Map<String, String> makeData() {
		Map<String, String> dataMap = new HashMap<String, String>(1);
		
		// The success map carries just the reply's api version under the key "apiVersion".
		dataMap.put("apiVersion", resp.response.apiVersion);
		
		return dataMap;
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
		return result;
	}
	
	private void setErrorResult(String errMsg, Exception e) {
		result = new ILSettingResult(new ILTaskFail(errMsg, e));
	}

}
