/*
 * Sends one prepared list request by HTTP POST and returns the result the message builds from the
 * reply. doWork hands the message to doPost, which posts its JSON body and then stores either the
 * response text or a categorised ILError on the message. doPost also records network reachability
 * through logNetStatus. doWork reads the result back from the same message afterwards.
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
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.worker.result.ILIResult;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class  ILNetIpodListWorker extends ILAHttpClientWorker {
    private static final String TAG = "ILNetIpodListWorker";
    private ILCredential account;
    private ILIHttpMsg msg;
    private ILItemNumInfo itemNumInfo;

    public ILNetIpodListWorker(ILCredential account, ILItemNumInfo itemNumInfo, ILIHttpMsg msg) {
        super();
        this.account = account;
        this.itemNumInfo = itemNumInfo;
        this.msg = msg;
    }

    @Override
    void initIncrement() { }

    @Override
    public ILIResult doWork() {
        doPost(msg);
        return msg.getResult();
    }

    private void doPost(ILIHttpMsg msg) {
        // A new client is built for every post, so no connection state is kept between calls.
        HttpClient httpClient = buildDefaultHttpClient(30, 30);
        HttpPost req = new HttpPost(msg.getReqUrl());
        setJsonPostHeaders(req);
        try {
            req.setEntity(new StringEntity(msg.getReqBody(),"utf-8"));
            HttpResponse res = httpClient.execute(req);
            String s = EntityUtils.toString(res.getEntity(), "utf-8");
            msg.setResponse(s);
            logNetStatus(true);
        } catch (ClientProtocolException e) {
            // A protocol error counts as an invalid server reply, and logNetStatus is not called
            // for it.
            msg.setError(new ILError(ILIError.SERVER_ERROR, ILIError.Reason.INVALID_SERVER_RESP ,
                    ILIError.UAction.DO_LATER, e , false));
        } catch (SocketTimeoutException e) {
            // A timeout asks the user to retry later, while other I/O failures below ask them to
            // check the network.
            msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.SOCKET_TIMEOUT,
                    ILIError.UAction.DO_LATER, e , false));
            logNetStatus(false);
        } catch (IOException e) {
            msg.setError(new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL,
                    ILIError.UAction.CHECK_NET , e , false));
            logNetStatus(false);
        }
    }

}
