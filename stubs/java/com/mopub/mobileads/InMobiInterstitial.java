/* Stand-in for the MoPub InMobi interstitial adapter (com.mopub.mobileads.InMobiInterstitial),
 * which only gets the InMobi app id here. No InMobi interstitial is ever requested by the stand-in
 * MoPubInterstitial, so the id is only kept. */
package com.mopub.mobileads;

public class InMobiInterstitial {
	static String appId;

	public static void setAppId(String id) {
		appId = id;
	}
}
