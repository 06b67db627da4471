package com.brametia.euatleta.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
			request.setEntity(params.getEntity(responseHandler));
		} catch (IOException e) {
			responseHandler.sendFailureMessage(0, null, null, e);
			return null;
		}
		RequestHandle handle = sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request,
				contentType, responseHandler, context);
		keepUntilDone(handle, responseHandler);
		return handle;
	}

	/**
	 * This loopj version reaches a response handler only through a weak reference while its callbacks wait for
	 * the main thread, so a garbage collection in between loses them: the handler is held here until the
	 * request is done and, one turn later, its callbacks have run.
	 */
	private static void keepUntilDone(final RequestHandle handle, final ResponseHandlerInterface responseHandler) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			final ResponseHandlerInterface held = responseHandler;
			boolean done;

			@Override
			public void run() {
				if (!done) {
					done = handle.isFinished();
					main.postDelayed(this, done ? 0 : 50);
				}
			}
		});
	}

	/**
	 * HttpClient 4.0 has no PATCH method class.
	 */
	private static class HttpPatch extends HttpEntityEnclosingRequestBase {

		HttpPatch(String url) {
			setURI(URI.create(url));
		}

		@Override
		public String getMethod() {
			return "PATCH";
		}
	}
}
