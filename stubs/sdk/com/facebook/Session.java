// Stand-in for Facebook SDK 3.x Session: the local sign-in state, kept in memory as the active session.
package com.facebook;

public class Session {

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public void open() {
		state = SessionState.OPENED;
	}

	/**
	 * Only sets the state here; the SDK also clears the cached token.
	 */
	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}
}
