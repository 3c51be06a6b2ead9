/* Stand-in for the Facebook Android SDK 3.x SessionState: the states a Session goes through while it
 * signs in, is open and is closed. */
package com.facebook;

public enum SessionState {
	/**
	 * No CREATED_TOKEN_LOADED as in the SDK: nothing caches a token.
	 */
	CREATED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
