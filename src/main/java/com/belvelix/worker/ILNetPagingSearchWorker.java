/*
 * Sends a prepared JSON request as an HTTP POST and returns the outcome through the same message
 * object. doWork calls doPost, which stores either the response body or an ILError on msg. doWork
 * then returns whatever result msg builds from that stored state.
 */
package com.belvelix.worker;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.http.ILIHttpMsg;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.worker.result.ILIResult;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ILNetPagingSearchWorker extends ILAHttpClientWorker {

	private static final String TAG="ILNetPagingSearchWorker";
    private ILCredential account;
	private ILPagingInfo pagingInfo;
	private ILIHttpMsg msg;
	public ILNetPagingSearchWorker(ILCredential account,ILPagingInfo pagingInfo,ILIHttpMsg msg){
		this.account=account;
		this.pagingInfo=pagingInfo;
		this.msg=msg;
	}
	@Override
	void initIncrement() {
		
		
	}
	@Override
	public ILIResult doWork() {
		doPost(msg);
		return msg.getResult();
	}
	
	/**
	 * The body is stored whatever the HTTP status is; only exceptions are turned into errors.
	 */
	private void doPost(ILIHttpMsg msg){
        HttpClient client=null;
        client=buildDefaultHttpClient(60,60);
        HttpPost httpPostRequest = new HttpPost(msg.getReqUrl());
        setJsonPostHeaders(httpPostRequest);
        httpPostRequest.setEntity(new StringEntity(msg.getReqBody(), "utf-8"));
        HttpResponse response=null;
        try {
            // Catch order matters here. ClientProtocolException and SocketTimeoutException are
            // both IOExceptions, so they must come before the general IOException branch. A
            // protocol error is reported as a server error without touching the logged net status.
            // Runtime exceptions are not caught and propagate out of doWork.
            response =	client.execute(httpPostRequest);
            HttpEntity en = response.getEntity();
            String res=EntityUtils.toString(en, "utf-8");
            msg.setResponse(res);
            logNetStatus(true);
        } catch (ClientProtocolException e) {
            msg.setError(new ILError(ILIError.SERVER_ERROR,ILIError.Reason.INVALID_SERVER_RESP,ILIError.UAction.DO_LATER,e,false));
        } catch (SocketTimeoutException e2){
            msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR,ILIError.Reason.SOCKET_TIMEOUT,ILIError.UAction.DO_LATER,e2,false));
            logNetStatus(false);
        } catch (IOException e){
            msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR,ILIError.Reason.IO_FAIL,ILIError.UAction.CHECK_NET,e,false));
            logNetStatus(false);
        }
    }


}
