/* Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException: a sign-in or dialog
 * the user backed out of. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
