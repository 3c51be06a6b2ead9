/* Stand-in for the Tapjoy Android SDK (10.x) TJError: why an event request failed. */
package com.tapjoy;

public class TJError {
	public final int code;
	public final String message;

	public TJError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String toString() {
		return "TJError " + code + ": " + message;
	}
}
