/* Stand-in for the AdColony Android SDK 2.x AdColonyV4VCListener: told of the reward of a watched
 * rewarded (V4VC) video. */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
