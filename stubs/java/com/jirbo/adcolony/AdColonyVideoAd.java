/* Stand-in for the AdColony Android SDK 2.x AdColonyVideoAd, a plain (interstitial) video of a
 * zone. No video is loaded, so showing it shows nothing. */
package com.jirbo.adcolony;

public class AdColonyVideoAd {
	public AdColonyVideoAd(String zoneId) {
	}

	public void show() {
		// No video is loaded for the zone: nothing is shown.
	}
}
