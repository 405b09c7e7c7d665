/*
 * Sends a GET for the message's URL and stores the UTF-8 body or an ILError in the message. Unlike
 * the XML GET worker, it does not check the status code, so a body returned with an error status
 * is stored as a normal response. Exceptions are handled inside doGet, so doWork simply returns
 * msg.getResult().
 */
package com.belvelix.worker;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.http.ILIHttpMsg;
import com.belvelix.worker.result.ILIResult;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ILJsonGetWorker extends ILAHttpClientWorker{
	
	private static final String TAG = "LJsonGetWorker";
	
	private ILIHttpMsg msg;
	
	public ILJsonGetWorker(ILIHttpMsg msg){
		this.msg = msg;
	}
	
	@Override
	void initIncrement() {}

	@Override
	public ILIResult doWork() {
		doGet(msg);
		return msg.getResult();
	}
	
	@SuppressWarnings("deprecation")
	private void doGet(ILIHttpMsg msg){
		HttpClient client = buildDefaultHttpClient(60, 60);
		HttpGet httpGet = new HttpGet(msg.getReqUrl());
		try {
			HttpResponse response = client.execute(httpGet);
			// Without a status check, a 4xx or 5xx body is stored here and the network is logged
			// as up.
			String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
			msg.setResponse(responseString);
			logNetStatus(true);
		} catch (ClientProtocolException e) {
			msg.setError(new ILError(ILIError.SERVER_ERROR, ILIError.Reason.INVALID_SERVER_RESP, ILIError.UAction.DO_LATER, e,false));
		} catch (SocketTimeoutException e){
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.SOCKET_TIMEOUT, ILIError.UAction.DO_LATER, e,false));
			logNetStatus(false);
		} catch (IOException e) {
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, e,false));
			logNetStatus(false);
		} 
	}

	
	
}
