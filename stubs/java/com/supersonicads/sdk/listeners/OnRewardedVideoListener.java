/* Stand-in for the Supersonic Ads SDK OnRewardedVideoListener: the rewarded video's callbacks. */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
	public void onRVInitSuccess(AdUnitsReady adUnitsReady);

	public void onRVInitFail(String description);

	public void onRVNoMoreOffers();

	public void onRVAdCredited(int credits);

	public void onRVAdClosed();

	public void onRVGeneric(String arg0, String arg1);
}
