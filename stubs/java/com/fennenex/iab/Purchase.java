/* Stand-in for the Purchase class of the in-app billing v3 helper classes (package com.fennenex.iab),
 * with the fields this game added (intentos: send attempts, referencia: the server's reference):
 * one purchase as the store reports it, its original JSON and its signature. */
package com.fennenex.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	public String mOriginalJson;
	public String mSignature;
	public int intentos;
	String referencia;

	/**
	 * Reads only orderId, productId, developerPayload and the token, while the library's Purchase
	 * also reads packageName, purchaseTime and purchaseState.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public void setIntentos(int intentos) {
		this.intentos = intentos;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
