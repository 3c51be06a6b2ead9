/* Stand-in for the Amazon In-App Purchasing SDK v1 Item: the store's details of one product (sku,
 * price, title, description), as an item-data request answers them. */
package com.amazon.inapp.purchasing;

public class Item {
	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	Item(String sku, String price, String title, String description) {
		this.sku = sku;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
