/* Stand-in for the Tapjoy Android SDK (9.x/10.x) TapjoyConnect: the connection to Tapjoy, the
 * offerwall and the points (virtual currency) balance. Nothing goes over the network. The connect
 * request succeeds when it is given an app id and a secret key, and fails otherwise; its notifier is
 * told on the main looper, as in the SDK. The offerwall shows nothing: the view notifier set for it
 * (even just after showOffers, as the app does) is told, on the main looper, that the offerwall
 * opened and then closed. No offer is completed in it, so the points balance, kept in memory and
 * starting at 0, does not change. */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";
	/** The view type Tapjoy reports for its offerwall. */
	private static final int VIEW_TYPE_OFFERWALL = 3;
	/** The name of the stand-in's virtual currency. */
	private static final String CURRENCY_NAME = "Points";

	private static TapjoyConnect sInstance;
	private static boolean sLogging;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;
	private String mUserId;
	private int mPoints;
	private TapjoyViewNotifier mViewNotifier;

	private TapjoyConnect() {
	}

	public static void enableLogging(boolean enable) {
		sLogging = enable;
	}

	/**
	 * Context and flags are not read here; only appId and secretKey decide the result. The SDK
	 * takes its connect options from the flags table.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, Object> flags, final TapjoyConnectNotifier notifier) {
		final TapjoyConnect tapjoy = new TapjoyConnect();
		sInstance = tapjoy;
		final boolean valid = appId != null && appId.length() > 0 && secretKey != null && secretKey.length() > 0;
		tapjoy.mHandler.post(new Runnable() {
			public void run() {
				tapjoy.mConnected = valid;
				log(valid ? "connect success" : "connect fail: missing app id or secret key");
				if (notifier != null) {
					if (valid) notifier.connectSuccess();
					else notifier.connectFail();
				}
			}
		});
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	boolean isConnected() {
		return mConnected;
	}

	public void setUserID(String userId) {
		mUserId = userId;
		log("user id set: " + userId);
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		mViewNotifier = notifier;
	}

	public void showOffers() {
		log("showing offerwall for user " + mUserId);
		mHandler.post(new Runnable() {
			public void run() {
				TapjoyViewNotifier notifier = mViewNotifier;
				if (notifier == null) return;
				notifier.viewWillOpen(VIEW_TYPE_OFFERWALL);
				notifier.viewDidOpen(VIEW_TYPE_OFFERWALL);
				notifier.viewWillClose(VIEW_TYPE_OFFERWALL);
				notifier.viewDidClose(VIEW_TYPE_OFFERWALL);
			}
		});
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mConnected) notifier.getUpdatePoints(CURRENCY_NAME, mPoints);
				else notifier.getUpdatePointsFailed("Tapjoy is not connected");
			}
		});
	}

	private static void log(String msg) {
		if (sLogging) Log.d(TAG, msg);
	}
}
