/* Stand-in for the Tapjoy Android SDK (9.x/10.x) TapjoyConnectNotifier: the result of the connect
 * request. */
package com.tapjoy;

public interface TapjoyConnectNotifier {
	public void connectSuccess();

	public void connectFail();
}
