/* Stand-in for the AdColony Android SDK 2.x AdColony class: configuration, pause/resume and the
 * V4VC (rewarded video) listeners. No ad is fetched or played. A rewarded video shown for a zone
 * given to configure(), while an activity is resumed, is reported to the listeners added here as
 * watched, with a successful reward (see AdColonyV4VCAd). */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
	static List<String> zoneIds = new ArrayList<String>();
	static Activity activity;

	/**
	 * clientOptions and appId are ignored, while the SDK uses them to set up and fetch ads.
	 */
	public static void configure(Activity act, String clientOptions, String appId, String... zones) {
		activity = act;
		zoneIds = new ArrayList<String>(Arrays.asList(zones));
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		if (!v4vcListeners.contains(listener)) v4vcListeners.add(listener);
	}

	public static void pause() {
		activity = null;
	}

	public static void resume(Activity act) {
		activity = act;
	}
}
