/* Stand-in for the Facebook Android SDK 3.x FacebookException: the base of the errors the SDK reports. */
package com.facebook;

public class FacebookException extends RuntimeException {
	/**
	 * Only the message constructor; the SDK's class also takes a cause.
	 */
	public FacebookException(String message) {
		super(message);
	}
}
