/* Stand-in for the Amazon In-App Purchasing SDK v1 Receipt: the sku bought and the purchase token
 * the app's server checks with Amazon. */
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;
	private final String purchaseToken;

	public Receipt(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
