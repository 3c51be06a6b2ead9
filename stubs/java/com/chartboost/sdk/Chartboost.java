/* Stand-in for the Chartboost Android SDK 5.x Chartboost class (static API): start-up, activity
 * lifecycle and interstitials. No ad is fetched: caching an interstitial loads nothing and showing
 * one shows nothing, so no impression is ever on screen, and the stand-in keeps no state for the
 * lifecycle calls to update. */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		// Nothing to start: no ad is ever requested.
	}

	public static void onCreate(Activity activity) {
		// No impression to attach to the activity.
	}

	public static void onStart(Activity activity) {
		// No impression to attach to the activity.
	}

	public static void onResume(Activity activity) {
		// No impression to resume.
	}

	public static void onPause(Activity activity) {
		// No impression to pause.
	}

	public static void onStop(Activity activity) {
		// No impression to detach.
	}

	public static void onDestroy(Activity activity) {
		// No impression to close.
	}

	/** Whether an impression on screen took the back press; none is ever shown. */
	public static boolean onBackPressed() {
		return false;
	}

	public static void cacheInterstitial(String location) {
		// No interstitial is fetched for location (no fill).
	}

	public static void showInterstitial(String location) {
		// Nothing was cached for location: nothing is shown.
	}
}
