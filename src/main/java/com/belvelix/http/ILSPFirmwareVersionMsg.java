/*
 * Builds a firmware-version query and turns its JSON reply into a setting result. The constructor
 * resolves the URL from the credential and serializes a request whose action is "get". The caller
 * reads getReqUrl and getReqBody, then hands the reply text to setResponse or a failure to
 * setError. Every one of these paths overwrites the single result field that getResult returns, so
 * getResult yields null until one of them has run.
 */
package com.belvelix.http;

import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.http.json.ILSPFirmwareVersionReq;
import com.belvelix.http.json.ILSPFirmwareVersionResp;
import com.belvelix.ijson.Gson;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILSettingResult;

import java.util.HashMap;
import java.util.Map;

public class ILSPFirmwareVersionMsg implements ILIHttpMsg {
	
	private static final String CGI_PATH = "/api/firmware";
	private ILCredential account;
	private ILSPFirmwareVersionReq req;
	private ILSPFirmwareVersionResp resp;
	
	private String reqUrl;
	private String reqBody;
	
	private ILSettingResult result;

	public static ILSPFirmwareVersionMsg makeMsg(ILCredential account) {
		ILSPFirmwareVersionReq req = new ILSPFirmwareVersionReq();
		return new ILSPFirmwareVersionMsg(account,req);
	}
	
	public ILSPFirmwareVersionMsg(ILCredential account,ILSPFirmwareVersionReq req) {
		this.account = account;
		this.reqUrl  = account.getUri(CGI_PATH);
		this.req 	 = req;
		
		// The body is serialized once here, so getReqBody returns this snapshot for the life of
		// the message.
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
		resp = gson.fromJson(content, ILSPFirmwareVersionResp.class);
		// A null parse result is recorded as a task failure instead of a setting result.
		if (resp == null) {
			setError("Empty response", null);
			return;
		}
		
		// Any nonzero status code becomes a failure carrying code and message, e.g. code 5 with
		// message "busy" gives "search response fail=5,msg=busy".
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
		
		// Only the first data entry's version is reported; a missing or empty list yields the
		// value "unknown" rather than an error.
		if (resp.response.data == null || resp.response.data.size() <= 0) {
			dataMap.put("firmwareVersion", "unknown");
		} else {
			dataMap.put("firmwareVersion", resp.response.data.get(0).version);
		}
		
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
