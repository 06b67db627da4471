// Stand-in for the old Facebook Android SDK FacebookError: a refused Graph request.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
