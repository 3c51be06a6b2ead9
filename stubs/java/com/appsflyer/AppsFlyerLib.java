/* Stand-in for the AppsFlyer Android SDK (old static API) AppsFlyerLib: install and in-app event
 * tracking. Nothing is sent anywhere; the tracking calls and events it is given are kept in memory,
 * in the static list events, one map per call ("event", "value", "devKey", "appUserId", "currency";
 * the launch tracking of sendTracking has no "event"). There is no attribution data here, so a
 * registered conversion listener is told, on the main looper, that the conversion data could not be
 * loaded. */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	public static final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

	private static String devKey;
	private static String appUserId;
	private static String currencyCode;

	public static void setAppsFlyerKey(String key) {
		devKey = key;
	}

	public static void setAppUserId(String id) {
		appUserId = id;
	}

	public static void setCurrencyCode(String currency) {
		currencyCode = currency;
	}

	public static void sendTracking(Context context) {
		Map<String, String> e = new HashMap<String, String>();
		e.put("devKey", devKey);
		e.put("appUserId", appUserId);
		events.add(e);
	}

	public static void sendTrackingWithEvent(Context context, String appsFlyerKey, String eventName, String eventValue) {
		Map<String, String> e = new HashMap<String, String>();
		e.put("devKey", appsFlyerKey);
		e.put("appUserId", appUserId);
		e.put("currency", currencyCode);
		e.put("event", eventName);
		e.put("value", eventValue);
		events.add(e);
	}

	public static void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInstallConversionFailure("No conversion data for this install");
			}
		});
	}
}
