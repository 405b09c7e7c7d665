/*
 * Fetches the full movie list with an empty body; the account's user name, URL-encoded, is the
 * only query value. setResponse parses the JSON reply into ILListAllMovieResp and wraps its movie
 * entries in an array-list result. A null or malformed parse becomes an ILTaskFail error result
 * instead.
 */
package com.belvelix.http;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.http.json.ILListAllMovieResp;
import com.belvelix.ijson.Gson;
import com.belvelix.ijson.JsonSyntaxException;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILIResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ILListAllMovieMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/movie-api/movie_qry.php?op=all&username=";
	
	private ILCredential account;
	
	private String reqUrl;
	/**
	 * Starts as the empty string, so getReqBody never returns null here.
	 */
	private String reqBody = "";
	private ILListAllMovieResp resp;
	private ILArrayListResult<ILEntry> result;
	

	public static ILListAllMovieMsg makeMsg(ILCredential account) {
		return new ILListAllMovieMsg(account);
	}
	
	public ILListAllMovieMsg(ILCredential account){
		this.account = account;
		// Encoding first keeps characters like & or spaces from breaking the query; for example "a
		// b&c" is sent as "a+b%26c".
		this.reqUrl = account.getUri(CGI_PATH + encodeQueryValue(account.getUserName()));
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
		try {
			Gson gson = new Gson();
			resp = gson.fromJson(respContentStr, ILListAllMovieResp.class);
			if (resp == null) {
				throw new JsonSyntaxException("Empty response");
			}
			// Only JsonSyntaxException is caught; any other exception from getMovieFiles
			// propagates to the caller and leaves result unset.
			List<ILEntry> movieFiles = resp.getMovieFiles();
			result = new ILArrayListResult<ILEntry>(movieFiles);
		} catch (JsonSyntaxException e) {
			setError("JSON Parse fail", e);
		}
	}

	@Override
	public void setError(String errMsg, Exception e) {
		setErrorResult(errMsg, e);
	}
	
	@Override
	public void setError(ILIError error) {
		result = new ILArrayListResult<ILEntry>(error);
	}

	@Override
	public ILIResult getResult() {
		return this.result;
	}

	/**
	 * UTF-8 must be supported by every Java platform, so the catch only satisfies the checked
	 * exception.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private void setErrorResult(String detailErrMsg, Exception e) {
		ILIError result = new ILTaskFail(detailErrMsg, e);
		this.result = new ILArrayListResult<ILEntry>(result);
	}

}
