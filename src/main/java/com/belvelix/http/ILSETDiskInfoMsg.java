/*
 * Requests /nas/get/devices using the active session id, then parses the XML reply with Simple XML
 * into ILDiskInfoXMLMsg. On success the result holds a map with availableSpace and totalSpace; any
 * exception while reading becomes a SERVER_ERROR with INVALID_SERVER_RESP and a DO_LATER action.
 * The raw XML is kept as the message of the wrapping exception.
 */
package com.belvelix.http;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.http.xml.ILDiskInfoXMLMsg;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILSettingResult;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ILSETDiskInfoMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/nas/get/devices";
	private ILCredential account;
	private String reqUrl;
	private String reqBody;
	private ILSettingResult result;

	public static ILSETDiskInfoMsg makeMsg(ILCredential account) {
		// The session id is read once, when the message is made, and joined into the URL without
		// encoding.
		String sessionId = ILFileServiceMgr.getActiveSessionId();
		String reqParamterString = "?session=" + sessionId;
		return new ILSETDiskInfoMsg(account, reqParamterString);
	}
		
	private ILSETDiskInfoMsg(ILCredential account, String reqParamterString){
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
		Serializer serializer = new Persister();
		try {
			ILDiskInfoXMLMsg diskInfo = serializer.read(ILDiskInfoXMLMsg.class,  xmlStr);

			// Consumers read these two keys from the result's data map; the values are passed as
			// the parser returned them.
			Map<String, String> dataMap = new HashMap<String, String>(2);
			dataMap.put("availableSpace", diskInfo.getAvailableSpace());
			dataMap.put("totalSpace", diskInfo.getTotalSpace());
			
			result = new ILSettingResult(0, "operation done", dataMap);
			
		} catch (Exception e) {			
			// Catching Exception covers both parse failures and errors from the getters; new
			// Exception(xmlStr, e) keeps the raw reply next to the cause.
			ILError chgError = new ILError(ILIError.SERVER_ERROR, ILIError.Reason.INVALID_SERVER_RESP, ILIError.UAction.DO_LATER, new Exception(xmlStr, e), false);
			setError(chgError);
		}
	}

	@Override
	public void setError(String errMsg, Exception e) {
		setErrorResult(errMsg, e);
	}
	
	@Override
	public void setError(ILIError error) {
		// Also used by setResponse on failure, so the error result replaces any earlier one.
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
