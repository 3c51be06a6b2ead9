/* Stand-in for the Facebook Android SDK 3.x FacebookAuthorizationException: a sign-in that failed. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
