/* Stand-in for the MoPub InMobi banner adapter (com.mopub.mobileads.InMobiBanner), which only gets
 * the InMobi app id here. No InMobi banner is ever requested by the stand-in MoPubView, so the id
 * is only kept. */
package com.mopub.mobileads;

public class InMobiBanner {
	static String appId;

	public static void setAppId(String id) {
		appId = id;
	}
}
