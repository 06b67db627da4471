// Stand-in for litesuits lite-http HttpResponseHandler: reports a Response on the main thread.
package com.litesuits.http.response.handler;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpResponseHandler {

	protected abstract void onSuccess(Response res, HttpStatus status, NameValuePair[] headers);

	protected abstract void onFailure(Response res, HttpException e);

	public void handleResponse(final Response res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (res.getException() == null) {
					onSuccess(res, res.getHttpStatus(), res.getHeaders());
				} else {
					onFailure(res, res.getException());
				}
			}
		});
	}
}
