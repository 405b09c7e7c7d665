package com.belvelix.worker;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;

/**
 * Base for workers that talk to the server through HttpClient; the HttpURLConnection counterpart is
 * ILAHttpURLConnWorker.
 */
public abstract class ILAHttpClientWorker extends ILAbstractWorker{

	/**
	 * A new client whose connect and socket timeouts are given in seconds.
	 */
	HttpClient buildDefaultHttpClient(final int connectTimeout, final int socketTimeout){
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(connectTimeout * 1000)
				.setSocketTimeout(socketTimeout * 1000)
				.build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}

	/**
	 * Marks the post body as UTF-8 JSON and asks for JSON back.
	 */
	void setJsonPostHeaders(final HttpPost post){
		post.setHeader("Content-Type", "application/json; charset=utf-8");
		post.setHeader("Accept", "application/json");
	}
}
