// Stand-in for easyfacebookconnect EasyActionListener: the post callbacks, each a no-op until overridden.
package com.menor.easyfacebookconnect;

import com.facebook.FacebookRequestError;
import com.facebook.Response;

public class EasyActionListener {

	public void onStart() {
	}

	public void onSuccess(Response response) {
	}

	public void onError(FacebookRequestError error, Exception exception) {
	}

	public void onFinish() {
	}
}
