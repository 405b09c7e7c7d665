/*
 * Posts a photo list request and returns the message's result, using one HttpClient that is
 * created with the worker and shared by the POST and HEAD helpers. doPost posts the JSON body and
 * stores either the reply text or a categorised ILError on the message. It logs network
 * reachability on success and on timeout or I/O failure. doHead queries a single remote entry with
 * a HEAD request and fills in its size and modification date from the response headers.
 */
package com.belvelix.worker;

import android.util.Log;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpHead;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.http.ILIHttpMsg;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

public class ILNetListPhotoWorker extends ILAHttpClientWorker {

	private static final String TAG = "ILNetIpodListWorker";
	private ILCredential account;
	private ILIHttpMsg msg;
	private ILItemNumInfo itemNumInfo;

	/**
	 * Created during instance initialisation, after super() returns, and reused for every request
	 * this worker makes rather than built per call.
	 */
	HttpClient httpClient = buildDefaultHttpClient(30, 30);
	public ILNetListPhotoWorker(ILCredential account, ILItemNumInfo itemNumInfo, ILIHttpMsg msg) {
		super();
		this.account = account;
		this.itemNumInfo = itemNumInfo;
		this.msg = msg;
	}

	@Override
	void initIncrement() {
	}

	@Override
	public ILIResult doWork() {
		
		doPost(msg);
		return msg.getResult();
	}

	private void doPost(ILIHttpMsg msg) {
		HttpPost req = new HttpPost(msg.getReqUrl());
		setJsonPostHeaders(req);
		try {
			req.setEntity(new StringEntity(msg.getReqBody(), "utf-8"));
			HttpResponse res = httpClient.execute(req);
			String s = EntityUtils.toString(res.getEntity(), "utf-8");
			msg.setResponse(s);
			logNetStatus(true);
		} catch (ClientProtocolException e) {
			msg.setError(new ILError(ILIError.SERVER_ERROR, ILIError.Reason.INVALID_SERVER_RESP, ILIError.UAction.DO_LATER,e , false));
		} catch (SocketTimeoutException e) {
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.SOCKET_TIMEOUT, ILIError.UAction.DO_LATER , e , false));
			logNetStatus(false);
		}catch (IOException e) {
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET , e , false));
			logNetStatus(false);
		}
	}

	// Fills in the file's size and modification date from a HEAD request
	private void doHead(ILEntry netFile) {
		// The request URL is the credential's URI for the entry's path. When a session is active,
		// the string returned by getFullPathParameter is appended to it.
		String fileFullPath = account.getUri(netFile.getAbsolutePath_Ipod());
		String sessionString = ILFileServiceMgr.getActiveSessionId();
		if (sessionString != null) {
			fileFullPath += ILEntry.getFullPathParameter(sessionString, null);
		}
		HttpHead head = new HttpHead(fileFullPath);
		
		try {
			HttpResponse res = httpClient.execute(head);
			StatusLine statusLine = res.getStatusLine();
			// Only a 200 reply updates the entry; any other status leaves size and date as they
			// were.
			if (statusLine.getStatusCode() == 200) {
				Header sizeHeader = res.getFirstHeader("Content-Length");
				if (sizeHeader != null) {
					try {
						long size = Long.parseLong(sizeHeader.getValue());
						netFile.setSize(size);
					} catch (NumberFormatException e) {
						Log.e(TAG, "file's size parse fail(set to 0)");
					}
				}

				Header dateHeader = res.getFirstHeader("Last-Modified");
				if (dateHeader != null) {
					String value = dateHeader.getValue();
					Date date = ILUtil.Rfc2822ToDate(value);
					// The date is set only when Rfc2822ToDate returns a non-null value.
					if (date != null) {
						netFile.setModified(date);
					}
				}
				
				LogUtils.printLog(TAG, "file="+fileFullPath+" ,len="+netFile.getSize()+" ,date="+netFile.getModified());
			}
			
		} catch (ClientProtocolException e) {
			// Request failures are only logged. The entry is left untouched and nothing is
			// reported to the caller.
			Log.e(TAG, "get file's size ,date fail(do nothing)=" + e.toString());
		} catch (IOException e) {
			Log.e(TAG, "get file's size ,date fail(do nothing)=" + e.toString());
		}
	}
	

}
