/* Stand-in for the Tapjoy Android SDK (10.x) TJEventCallback: the callbacks of an event (a
 * placement) request and of its content. */
package com.tapjoy;

public interface TJEventCallback {
	public void sendEventCompleted(TJEvent event, boolean contentAvailable);

	public void sendEventFail(TJEvent event, TJError error);

	public void contentDidShow(TJEvent event);

	public void contentDidDisappear(TJEvent event);

	public void contentIsReady(TJEvent event, int status);

	public void didRequestAction(TJEvent event, TJEventRequest request);
}
