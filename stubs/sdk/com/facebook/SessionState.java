// Stand-in for Facebook SDK 3.x SessionState: the states the local sign-in passes through.
package com.facebook;

/**
 * Fewer states than the SDK, which also has OPENING.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
