/*
 * Posts msg.getReqBody() as a UTF-8 string entity, with headers from setJsonPostHeaders, to the
 * message's URL. A 2xx reply has its body stored in the message. Any other status, and any timeout
 * or I/O failure, is stored as an ILError, and doWork returns msg.getResult().
 */
package com.belvelix.worker;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.http.ILIHttpMsg;
import com.belvelix.worker.result.ILIResult;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ILJsonPostWorker extends ILAHttpClientWorker{
	
	private static final String TAG = "ILJsonPostWorker";
	
	private ILIHttpMsg msg;
	
	public ILJsonPostWorker(ILIHttpMsg msg){
		this.msg = msg;
	}
	
	@Override
	void initIncrement() {}

	@Override
	public ILIResult doWork() {
		doPost(msg);
		return msg.getResult();
	}
	
	@SuppressWarnings("deprecation")
	private void doPost(ILIHttpMsg msg){
		HttpClient client = buildDefaultHttpClient(30, 30);
		HttpPost post = new HttpPost(msg.getReqUrl());
		setJsonPostHeaders(post);
		
		// The entity is built outside the try, so anything thrown here is not converted into an
		// ILError.
		post.setEntity(new StringEntity(msg.getReqBody(),"utf-8"));
		
		try {
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			// A non-2xx status is rethrown and caught below as a server error, e.g. 500 gives
			// INVALID_SERVER_RESP with DO_LATER.
			if (statusCode < 200 || statusCode >= 300) {
				throw new ClientProtocolException("Unexpected HTTP status " + statusCode);
			}
			String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
			msg.setResponse(responseString);
			logNetStatus(true);
		} catch (ClientProtocolException e) {
			msg.setError(new ILError(ILIError.SERVER_ERROR, ILIError.Reason.INVALID_SERVER_RESP, ILIError.UAction.DO_LATER, e,false));
		} catch (SocketTimeoutException e){
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.SOCKET_TIMEOUT,ILIError.UAction.DO_LATER, e,false));
			logNetStatus(false);
		} catch (IOException e) {
			msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, e,false));
			logNetStatus(false);
		} 
	}

}
