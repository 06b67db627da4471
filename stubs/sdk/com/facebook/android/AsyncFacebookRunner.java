// Stand-in for the old Facebook Android SDK AsyncFacebookRunner: logs a Graph request and answers it on a background thread.
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		// Nothing goes over the network here: a thread logs the request and answers with a random
		// id, where the SDK calls the Graph API.
		new Thread() {
			@Override
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used"), state);
				} else {
					Log.i("Facebook", httpMethod + " " + graphPath + " " + parameters);
					listener.onComplete("{\"id\":\"" + UUID.randomUUID() + "\"}", state);
				}
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
