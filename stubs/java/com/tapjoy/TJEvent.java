/* Stand-in for the Tapjoy Android SDK (10.x) TJEvent: an event (placement) whose content, such as a
 * rewarded video, the app can show. No content is fetched or played. Sending the event while Tapjoy
 * is connected reports content available (sendEventCompleted) and, if auto-present is on, shows it;
 * otherwise it fails (sendEventFail). Showing the content reports it shown (contentDidShow) and then
 * closed, as watched (contentDidDisappear). All callbacks run on the main looper, as in the SDK. */
package com.tapjoy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TJEvent {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mName;
	private final TJEventCallback mCallback;
	private boolean mAutoPresent = true;
	private boolean mContentReady;

	public TJEvent(Activity activity, String eventName, TJEventCallback callback) {
		this(activity, eventName, null, callback);
	}

	/**
	 * The activity and eventValue are dropped here, so the value never travels with the event; the
	 * SDK sends eventValue along with the event request.
	 */
	public TJEvent(Activity activity, String eventName, String eventValue, TJEventCallback callback) {
		mName = eventName;
		mCallback = callback;
	}

	public void enableAutoPresent(boolean autoPresent) {
		mAutoPresent = autoPresent;
	}

	public void send() {
		mHandler.post(new Runnable() {
			public void run() {
				TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
				if (tapjoy == null || !tapjoy.isConnected()) {
					if (mCallback != null) mCallback.sendEventFail(TJEvent.this, new TJError(0, "Tapjoy is not connected; event " + mName + " not sent"));
					return;
				}
				mContentReady = true;
				if (mCallback != null) mCallback.sendEventCompleted(TJEvent.this, true);
				if (mAutoPresent) showContent();
			}
		});
	}

	public void showContent() {
		if (!mContentReady) return;
		mContentReady = false;
		mHandler.post(new Runnable() {
			public void run() {
				if (mCallback != null) {
					mCallback.contentDidShow(TJEvent.this);
					mCallback.contentDidDisappear(TJEvent.this);
				}
			}
		});
	}
}
