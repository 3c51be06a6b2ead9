/* Stand-in for the Supersonic Ads SDK OnOfferWallListener: the offerwall's callbacks. */
package com.supersonicads.sdk.listeners;

public interface OnOfferWallListener {
	public void onOWShowSuccess();

	public void onOWShowFail(String description);

	public boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

	public void onGetOWCreditsFailed(String description);

	public void onOWAdClosed();

	public void onOWGeneric(String arg0, String arg1);
}
