/*
 * Adds a PATCH call to the loopj AsyncHttpClient. The params become the entity of a small
 * HttpEntityEnclosingRequestBase subclass, which is then sent through the client's own sendRequest
 * with its HTTP client and context, so the response reaches the handler like any other request.
 */
package com.brametia.euatleta.helper;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.net.URI;

/**
 * AsyncHttpClient with the PATCH request that this loopj version lacks.
 */
public class MyAsyncHttpClient extends AsyncHttpClient {

	/**
	 * Sends the params as the PATCH body, with contentType as the request's Content-Type.
	 */
	public RequestHandle patch(Context context, String url, RequestParams params, String contentType,
			ResponseHandlerInterface responseHandler) {
		HttpPatch request = new HttpPatch(url);
		try {
			// Building the entity can throw an IOException; the handler then receives a failure
			// with status 0 and no headers or body, and no request handle is returned.
			request.setEntity(params.getEntity(responseHandler));
		} catch (IOException e) {
			responseHandler.sendFailureMessage(0, null, null, e);
			return null;
		}
		return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, contentType,
				responseHandler, context);
	}

	/**
	 * HttpClient 4.0 has no PATCH method class.
	 */
	private static class HttpPatch extends HttpEntityEnclosingRequestBase {

		HttpPatch(String url) {
			// URI.create throws IllegalArgumentException on a malformed url.
			setURI(URI.create(url));
		}

		@Override
		public String getMethod() {
			return "PATCH";
		}
	}
}
