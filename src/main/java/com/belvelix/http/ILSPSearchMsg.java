/*
 * Sends a file-system search request and converts the reply into a paged list of entries. The
 * caller supplies the paging info object. setResponse overwrites that object's response fields
 * with paging values from the reply's first data item, then wraps the same object together with
 * entries built by the reply class. Error paths replace the result with a failure, and getResult
 * is null until setResponse or setError has run.
 */
package com.belvelix.http;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.http.json.ILSPSearchReqV2;
import com.belvelix.http.json.ILSPSearchRespV2;
import com.belvelix.ijson.Gson;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILPagingWebdavListResult;

import java.util.List;

public class ILSPSearchMsg implements ILIHttpMsg {
	
	private static final String CGI_PATH = "/api/file_system/search";
	private ILCredential account;
	private ILPagingInfo pagingInfo;
	private ILSPSearchReqV2 req;
	private ILSPSearchRespV2 resp;
	
	private String reqUrl;
	private String reqBody;
	
	private ILPagingWebdavListResult result;

	public ILSPSearchMsg(ILCredential account,ILPagingInfo pagingInfo, ILSPSearchReqV2 req) {
		this.account = account;
		this.reqUrl  = account.getUri(CGI_PATH);
		// Kept by reference and mutated in setResponse, so the caller's object sees the new paging
		// values.
		this.pagingInfo = pagingInfo;
		this.req 	 = req;
		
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
		resp = gson.fromJson(content, ILSPSearchRespV2.class);
		if (resp == null) {
			setError("Empty response", null);
			return;
		}
		
		// Only the numeric status code goes into the failure message here.
		if (resp.response.statusCode != 0) {// fail case
			setError("search response fail="+resp.response.statusCode, null);
			return;
		}
		
		// Entries are built from the reply before the paging fields are touched, using the account
		// so they resolve against the same server.
		List<ILEntry> fileList = makeFileList();
		
		// A missing or empty data list zeroes all four paging fields, so callers see zero total
		// files and page zero.
		if (resp.response.data == null || resp.response.data.size() == 0) {
			pagingInfo.response.totalFiles = 0;
			pagingInfo.response.perPage = 0;
			pagingInfo.response.lastPage = 0;
			pagingInfo.response.currentPage = 0;
		}
		else {
			pagingInfo.response.totalFiles = resp.response.data.get(0).total_files;
			// per_page and current_page arrive as strings; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException out of setResponse before result is
			// assigned.
			pagingInfo.response.perPage = Integer.parseInt(resp.response.data.get(0).per_page);
			pagingInfo.response.lastPage = resp.response.data.get(0).last_page;
			pagingInfo.response.currentPage = Integer.parseInt(resp.response.data.get(0).current_page);
		}
		
		result = new ILPagingWebdavListResult(pagingInfo, fileList);
	}

	private List<ILEntry> makeFileList() {
		List<ILEntry> fileList = resp.getFileList(account);
		
		return fileList;
	}

	@Override
	public void setError(String errMsg, Exception e) {
		setErrorResult(errMsg, e);
	}

	@Override
	public void setError(ILIError error) {
		result = new ILPagingWebdavListResult(error);
	}

	@Override
	public ILIResult getResult() {
		return result;
	}
	
	private void setErrorResult(String errMsg, Exception e) {
		result = new ILPagingWebdavListResult(new ILTaskFail(errMsg, e));
	}

}
