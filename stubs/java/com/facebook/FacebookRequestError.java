/* Stand-in for the Facebook Android SDK 3.x FacebookRequestError: the error a graph Request answered
 * with, as the Graph API reports it (code, type and message). */
package com.facebook;

/**
 * No getters here, unlike the SDK's getErrorCode, getErrorType and getErrorMessage.
 */
public final class FacebookRequestError {
	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{errorCode: " + errorCode + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
	}
}
