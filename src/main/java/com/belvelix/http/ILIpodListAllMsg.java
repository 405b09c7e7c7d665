/*
 * Builds one JSON listing request, chosen by which static factory is called, and turns the JSON
 * reply into a paged entry list. Each factory builds an ILIpodListReq from the paging fields in
 * reqNumInfo.request plus the account's user name, and the private constructor fixes the URL and
 * serialises the body at once. setResponse parses the reply, writes the server's totals into the
 * same ILItemNumInfo the caller passed in, and wraps it with the entries. A null or malformed
 * parse yields an error result instead. getResult is null until setResponse or setError runs.
 */
package com.belvelix.http;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.http.json.ILIpodListReq;
import com.belvelix.http.json.ILIpodListResp;
import com.belvelix.ijson.Gson;
import com.belvelix.ijson.JsonSyntaxException;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILIpodListResult;

import java.util.List;

public class ILIpodListAllMsg implements ILIHttpMsg {
	private static final String CGI_PATH = "/cgi-bin/IpodCGI.cgi";

	/**
	 * Kept after construction because makeFileList passes it to resp.getFileList when building
	 * entries.
	 */
	private ILCredential account;
	
	private String reqUrl;
	private String reqBody;
	private ILIpodListResp resp;
	/**
	 * The caller's own object, not a copy: factories read its request part, and setResponse writes
	 * its response part.
	 */
	private ILItemNumInfo itemNumInfo;
	private ILIpodListResult result;
	
	private ILIpodListReq req;

	

	/**
	 * Both arguments are dereferenced at once, so neither may be null. The by-artist, by-album,
	 * by-genre and genre factories send no orderBy; the album, artist, music and photo factories
	 * pass reqNumInfo.request.orderBy.
	 */
	public static ILIpodListAllMsg newListAllMusicByArtistMsg(String artistName, ILCredential account, ILItemNumInfo reqNumInfo){
		ILIpodListReq req = ILIpodListReq.makeListMusicByArtistReq(
			artistName, 
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}
	
	public static ILIpodListAllMsg newListAllMusicByAlbumMsg(String albumName, ILCredential account, ILItemNumInfo reqNumInfo){
		ILIpodListReq req = ILIpodListReq.makeListMusicByAlbumReq(
			albumName, 
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}
	
	public static ILIpodListAllMsg newListAllMusicByGenreMsg(String needle, ILCredential account, ILItemNumInfo reqNumInfo){
		ILIpodListReq req = ILIpodListReq.makeListMusicByGenreReq(
			needle, 
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}
	
	public static ILIpodListAllMsg newListAllMusicGenreMsg(ILCredential account, ILItemNumInfo reqNumInfo){
		ILIpodListReq req = ILIpodListReq.makeListMusicGenreReq(
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}
	
	public static ILIpodListAllMsg newListAllMusicAlbumMsg(ILCredential account, ILItemNumInfo reqNumInfo){
		ILIpodListReq req = ILIpodListReq.makeListMusicAlbumReq(
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			reqNumInfo.request.orderBy, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}
	
	public static ILIpodListAllMsg newListAllArtistMsg(ILCredential account, ILItemNumInfo reqNumInfo){
		
		ILIpodListReq req = ILIpodListReq.makeListArtistReq(
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			reqNumInfo.request.orderBy, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}

	public static ILIpodListAllMsg newListAllMusicMsg(ILCredential account, ILItemNumInfo reqNumInfo){
		ILIpodListReq req = ILIpodListReq.makeListMusicReq(
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			reqNumInfo.request.orderBy, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}

	public static ILIpodListAllMsg newListAllPhotoMsg(ILCredential account, ILItemNumInfo reqNumInfo){
		ILIpodListReq req = ILIpodListReq.makeListPhotoReq(
			reqNumInfo.request.startIndex, 
			reqNumInfo.request.numberOfItems, 
			reqNumInfo.request.orderBy, 
			account.getUserName());

		return new ILIpodListAllMsg(account, reqNumInfo, req);
	}
	
	/**
	 * The body is serialised here, so the request is frozen once the message exists; reqUrl is the
	 * account's URI for CGI_PATH.
	 */
	private ILIpodListAllMsg(ILCredential account, ILItemNumInfo reqNumInfo, ILIpodListReq req){
		this.account = account;
		this.reqUrl = account.getUri(CGI_PATH);
		this.itemNumInfo = reqNumInfo;

		this.req = req;
		
		makeReqBody();
	}

	/**
	 * Logs the full URL and JSON body, which includes the user name, under the "ipod" tag.
	 */
	private void makeReqBody() {
		Gson gson = new Gson();
		reqBody = gson.toJson(req);
		LogUtils.printLog("ipod", "reqUrl=" + getReqUrl());
		LogUtils.printLog("ipod", "reqBody=" + reqBody);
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
		
		LogUtils.printLog("ipod", "resp json=[" + respContentStr + "]");
		Gson gson = new Gson();
		
		try {
			// A null parse result is turned into JsonSyntaxException so it takes the same error
			// path as malformed JSON.
			resp = gson.fromJson(respContentStr, ILIpodListResp.class);
			if (resp == null) {
				throw new JsonSyntaxException("Empty response");
			}
		} catch (JsonSyntaxException e) {
			setError("JSON parsing fail", e);
			// Returning here keeps makeFileList from dereferencing a null resp; result stays the
			// error result just set.
			return;
		}
		
		List<ILEntry> fileList = makeFileList();
		// After these three writes, the caller's itemNumInfo holds both the requested page and the
		// server's counts, and the result wraps that same instance.
		itemNumInfo.response.totalNumberOfItems = resp.totalNumberOfItems;
		itemNumInfo.response.totalNumberOfChildren = resp.totalNumberOfChildren;
		itemNumInfo.response.startIndexOfChildren = resp.startIndexOfChildren;
		
		result = new ILIpodListResult(itemNumInfo, fileList);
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
		this.result = new ILIpodListResult(error);
	}

	@Override
	public ILIResult getResult() {
		return this.result;
	}

	private void setErrorResult(String detailErrMsg, Exception e) {
		ILIError result = new ILTaskFail(detailErrMsg, e);
		this.result = new ILIpodListResult(result);
	}


}
