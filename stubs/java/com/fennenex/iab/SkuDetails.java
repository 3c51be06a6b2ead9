/* Stand-in for the SkuDetails class of the in-app billing v3 helper classes (package com.fennenex.iab):
 * the store's details of one product, kept as the JSON the store gives (productId, type, price,
 * price_amount_micros, price_currency_code, title, description). */
package com.fennenex.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String mSku;
	public String mJson;

	/**
	 * Parses only productId, while the library also parses price, title and description.
	 */
	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
