/*
 * Sends one HTTP GET for the message's URL and stores either the UTF-8 response body or an ILError
 * in the message, then returns msg.getResult(). Statuses outside 2xx are turned into
 * ClientProtocolException, so they are reported as a server error and do not count as a network
 * failure in logNetStatus. Timeouts and other I/O failures record a network error and log the
 * network as down.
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
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ILHttpGetXMLWorker extends ILAHttpClientWorker{
	
	private static final String TAG = "ILHttpGetXMLWorker";
	
	private ILIHttpMsg msg;
	
	public ILHttpGetXMLWorker(ILIHttpMsg msg){
		this.msg = msg;
	}
	
	@Override
	void initIncrement() {}

	@Override
	public ILIResult doWork() {
		try {
			doGet(msg);
			logNetStatus(true);
		} catch (ClientProtocolException e) {
			// The server was reached, so logNetStatus is not called here.
			msg.setError(new ILError(ILIError.SERVER_ERROR, ILIError.Reason.INVALID_SERVER_RESP,ILIError.UAction.DO_LATER, e,false));
		} catch (SocketTimeoutException e){
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.SOCKET_TIMEOUT, ILIError.UAction.DO_LATER, e,false));
			logNetStatus(false);
		} catch (IOException e) {
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, e,false));
			logNetStatus(false);
		} 
		
		return msg.getResult();
	}
	
	private void doGet(ILIHttpMsg msg) throws ClientProtocolException, IOException{
		HttpClient client = buildDefaultHttpClient(15, 30);
		HttpGet httpGet = new HttpGet(msg.getReqUrl());
		LogUtils.printLog(TAG, "set host before get");
		HttpResponse response = client.execute(httpGet);
		LogUtils.printLog(TAG, "set host after get");
		int statusCode = response.getStatusLine().getStatusCode();
		// Example: 404 or 302 is rejected here, while 204 goes on to read its body.
		if (statusCode < 200 || statusCode >= 300) {
			throw new ClientProtocolException("Unexpected HTTP status " + statusCode);
		}
		String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
		msg.setResponse(responseString);
	}

}
