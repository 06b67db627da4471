// Stand-in for litesuits lite-http HttpAsyncExecutor: runs each request on its own background thread.
package com.litesuits.http.async;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.handler.HttpResponseHandler;

public class HttpAsyncExecutor {

	private final LiteHttpClient client;

	private HttpAsyncExecutor(LiteHttpClient client) {
		this.client = client;
	}

	public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
		return new HttpAsyncExecutor(client);
	}

	public void execute(final Request request, final HttpResponseHandler handler) {
		new Thread() {
			@Override
			public void run() {
				handler.handleResponse(client.execute(request));
			}
		}.start();
	}
}
