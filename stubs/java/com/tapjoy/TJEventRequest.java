/* Stand-in for the Tapjoy Android SDK (10.x) TJEventRequest: an action (such as a purchase or a
 * reward) that event content asks the app to carry out, which the app ends through its callback.
 * The stand-in's event content never asks for actions. */
package com.tapjoy;

public class TJEventRequest {
	public interface Callback {
		public void completed();
	}

	public Callback callback;
}
