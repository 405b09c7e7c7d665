/*
 * Tests whether a device is reachable by sending a GET to the credential's URI for the hash path.
 * The result is true only for HTTP 200. Any other status, or any exception, gives false.
 */
package com.belvelix.worker;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILBoolResult;
import com.belvelix.worker.result.ILIResult;

public class ILNetConnectWorker extends ILAHttpClientWorker{
	
	private static final String TAG = "ILNetConnectWorker";
	
	private static final String kNAS_GEN_HASH = "/nas/gen/hash";
	
	private final ILCredential credential;
	/**
	 * Built once in the constructor and reused by each doWork call on this worker.
	 */
	private final HttpClient client;
	
	
	public ILNetConnectWorker(ILCredential credential){
		this.credential = credential;
		this.client = super.buildDefaultHttpClient(10, 10);
	}

	@Override
	void initIncrement() {}

	@Override
	public ILIResult doWork() {
		return new ILBoolResult(doPhaseOne());
	}
	
	private boolean doPhaseOne(){
		boolean result = false;
		
		HttpGet httpGet = new HttpGet(credential.getUri(kNAS_GEN_HASH));
		
		try{
			HttpResponse response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			// Example: 401 or 302 counts as unreachable.
			if(statusCode == 200){
				result = true;
			}else{
				result = false;
			}
		}catch(Throwable e){
			// any failure means the device is not reachable
		}	
		
		return result;
	}

}
