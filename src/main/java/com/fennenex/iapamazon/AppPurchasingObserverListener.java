/*
 * Callback contract for AppPurchasingObserver's results. For a purchase Amazon grants,
 * onPurchaseResponseSuccess and then backendPurchaseFinishedCorrectly arrive only after the game
 * server accepts it. A purchase the server rejects comes through onPurchaseResponseFailed instead,
 * with the request id and sku, just as an Amazon failure does.
 */
package com.fennenex.iapamazon;

import com.amazon.inapp.purchasing.Item;

import java.util.Map;
import java.util.Set;

/**
 * Receives the results AppPurchasingObserver gets from Amazon, plus the game server's confirmation
 * of a purchase (backendPurchaseFinishedCorrectly).
 */
public interface AppPurchasingObserverListener {
	public void onGetUserIdResponseSuccessful(String userId, boolean userChanged);

	public void onGetUserIdResponseFailed(String requestId);

	public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus);

	public void onItemDataResponseSuccessful(Map<String, Item> itemData);

	public void onItemDataResponseFailed(String requestId);

	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken);

	public void onPurchaseResponseAlreadyEntitled(String userId, String sku);

	public void onPurchaseResponseInvalidSKU(String userId, String sku);

	public void onPurchaseResponseFailed(String requestId, String sku);

	public void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken);

	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String revokedSku);

	public void onPurchaseUpdatesResponseFailed(String requestId);

	/**
	 * Always follows onPurchaseResponseSuccess, with no arguments to tell which purchase it
	 * belongs to.
	 */
	public void backendPurchaseFinishedCorrectly();
}
