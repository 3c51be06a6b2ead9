/* Stand-in for the Tapjoy Android SDK (9.x/10.x) TapjoyNotifier: the answer to a points (virtual
 * currency balance) request. */
package com.tapjoy;

public interface TapjoyNotifier {
	public void getUpdatePoints(String currencyName, int pointTotal);

	public void getUpdatePointsFailed(String error);
}
