/* Stand-in for the AdColony Android SDK 2.x AdColonyV4VCReward: the reward of a rewarded (V4VC)
 * video, whether the video was watched to the end. */
package com.jirbo.adcolony;

/**
 * Holds only success, while the SDK's reward also gives name() and amount().
 */
public class AdColonyV4VCReward {
	private final boolean success;

	AdColonyV4VCReward(boolean success) {
		this.success = success;
	}

	public boolean success() {
		return success;
	}
}
