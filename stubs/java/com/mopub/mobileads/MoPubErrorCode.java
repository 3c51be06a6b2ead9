/* Stand-in for the MoPub Android SDK MoPubErrorCode: why an ad did not load. The stand-in only ever
 * answers "no fill". */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL("No ads found.");

	private final String message;

	private MoPubErrorCode(String message) {
		this.message = message;
	}

	public String toString() {
		return message;
	}
}
