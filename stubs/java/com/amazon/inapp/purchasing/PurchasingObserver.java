/* Stand-in for the Amazon In-App Purchasing SDK v1 PurchasingObserver: the callbacks PurchasingManager
 * delivers the answers of its initiate*Request calls to (only the ones the app handles). */
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {
	void onGetUserIdResponse(GetUserIdResponse getUserIdResponse);

	void onItemDataResponse(ItemDataResponse itemDataResponse);

	void onPurchaseResponse(PurchaseResponse purchaseResponse);
}
