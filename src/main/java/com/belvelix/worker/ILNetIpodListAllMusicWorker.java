/*
 * Collects the whole music list from the server by posting paged list requests built from one
 * credential and one ILItemNumInfo, then merges every page's entries into a single result. doWork
 * drives the loop and reads each page back from the message as an ILIpodListResult. doPost sends
 * one request and stores either the response body or an error on the message. The shared
 * ILItemNumInfo carries the paging position from one request to the next.
 */
package com.belvelix.worker;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.belvelix.entry.ILEntry;
import com.belvelix.http.ILIHttpMsg;
import com.belvelix.http.ILIpodListAllMsg;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILIpodListResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ILNetIpodListAllMusicWorker extends ILAHttpClientWorker {
	private static final String TAG = "ILNetIpodListAllMusicWorker";
	private ILCredential account;

	public ILNetIpodListAllMusicWorker(ILCredential account) {
		super();
		this.account = account;
	}
	
	@Override
	void initIncrement() {
	}

	@Override
	public ILIResult doWork() {
		long time1 = new Date().getTime();
		ILIpodListAllMsg msg = null;
		List<ILEntry> allMusiceList = new ArrayList<ILEntry>();
		ILIpodListResult result = null;
		ILItemNumInfo itemInfo = new ILItemNumInfo();
		itemInfo.request.startIndex = 0;
		itemInfo.request.numberOfItems = 10;
		// Page through the music list 10 items at a time until a short page arrives
		do {
			// The next page starts where the last response ended: a response with
			// startIndexOfChildren 20 and totalNumberOfChildren 10 makes the next request start at
			// 30. The startIndex set before the loop is replaced here on the first pass.
			itemInfo.request.startIndex = itemInfo.response.startIndexOfChildren+itemInfo.response.totalNumberOfChildren;
			itemInfo.request.numberOfItems = 10;
			msg = ILIpodListAllMsg.newListAllMusicMsg(account,itemInfo);
			doPost(msg);
			result = (ILIpodListResult) msg.getResult();
			if (result.hasError()) {
				// An error on any page returns that page's result at once, so entries gathered
				// from earlier pages are dropped.
				return result;
			} else {
				allMusiceList.addAll(result.getResultList());
			}
		} while (itemInfo.response.totalNumberOfChildren == 10);
		
		long time2 = new Date().getTime();
		LogUtils.printLog(TAG, "elasped all musice ="+(time2-time1));
		// The combined result pairs the last page's paging info with every collected entry.
		result = new ILIpodListResult(itemInfo,allMusiceList);
		return result;
	}
	

	private void doPost(ILIHttpMsg msg) {
        HttpClient httpClient = buildDefaultHttpClient(6, 6);
        HttpPost req = new HttpPost(msg.getReqUrl());
        setJsonPostHeaders(req);
        try {
            req.setEntity(new StringEntity(msg.getReqBody(),"utf-8"));
            HttpResponse res = httpClient.execute(req);
            String s = EntityUtils.toString(res.getEntity(), "utf-8");
            msg.setResponse(s);
        } catch (ClientProtocolException e) {
            msg.setError("http post fail", e);
        } catch (IOException e) {
            msg.setError("http post fail", e);
        }
    }

}
