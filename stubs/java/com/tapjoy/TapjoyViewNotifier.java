/* Stand-in for the Tapjoy Android SDK (9.x/10.x) TapjoyViewNotifier: told when a Tapjoy view (such as
 * the offerwall) opens and closes, with the view's type. */
package com.tapjoy;

public interface TapjoyViewNotifier {
	public void viewWillOpen(int viewType);

	public void viewDidOpen(int viewType);

	public void viewWillClose(int viewType);

	public void viewDidClose(int viewType);
}
