/* Stand-in for the Amazon In-App Purchasing SDK v1 ItemDataResponse: answer to
 * PurchasingManager.initiateItemDataRequest(skus), with the Item of every known sku and the skus
 * the store does not offer. */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
	public enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final String requestId;
	private final Set<String> unavailableSkus;
	private final ItemDataRequestStatus itemDataRequestStatus;
	private final Map<String, Item> itemData;

	public ItemDataResponse(String requestId, Set<String> unavailableSkus, ItemDataRequestStatus itemDataRequestStatus,
			Map<String, Item> itemData) {
		this.requestId = requestId;
		this.unavailableSkus = unavailableSkus;
		this.itemDataRequestStatus = itemDataRequestStatus;
		this.itemData = itemData;
	}

	public String getRequestId() {
		return requestId;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return itemDataRequestStatus;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
