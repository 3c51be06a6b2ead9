/* Stand-in for the Supersonic Ads SDK AdUnitsReady: what a rewarded-video init found ready, the
 * number of videos and the credits the first one gives. */
package com.supersonicads.sdk.data;

public class AdUnitsReady {
	private final int numOfAdUnits;
	private final int firstCampaignCredits;

	public AdUnitsReady(int numOfAdUnits, int firstCampaignCredits) {
		this.numOfAdUnits = numOfAdUnits;
		this.firstCampaignCredits = firstCampaignCredits;
	}

	public int getNumOfAdUnits() {
		return numOfAdUnits;
	}

	public int getFirstCampaignCredits() {
		return firstCampaignCredits;
	}
}
