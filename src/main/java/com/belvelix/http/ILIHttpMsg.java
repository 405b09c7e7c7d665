/*
 * One HTTP exchange: callers read URL and body, pass back response text or an error, then read the
 * result.
 */
package com.belvelix.http;

import com.belvelix.exception.ILIError;
import com.belvelix.worker.result.ILIResult;

public interface ILIHttpMsg {
	String getReqUrl();
	String getReqBody();
	void setResponse(String resp);
	@Deprecated
	void setError(String detialErrMsg, Exception e); // use setError(ILIError error) instead.
	void setError(ILIError error);
	ILIResult getResult();
}
