/*
 * Bridges Amazon's purchasing callbacks, a record of purchase requests kept in shared preferences,
 * and the game server. Each request id must be stored with its sku through
 * PurchaseDataStorage.newPurchaseData. onPurchaseResponse looks that record up and marks it
 * RECEIVED with its token. confirmPurchase then posts the purchase to the server, marking it
 * FULFILLED and counting the sku only if the reply passes ErrorManager. Everything else goes
 * straight to the one listener, which has to be set before any response arrives.
 */
package com.fennenex.iapamazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.tools.Functions;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer registered with Amazon's PurchasingManager. It records every purchase request in a
 * PurchaseDataStorage, confirms each successful purchase with the game server (which credits the
 * user and returns the updated "usuario") and passes every result on to its listener.
 */
public class AppPurchasingObserver extends BasePurchasingObserver {
	private static final String TAG = "iapAmazon";

	/**
	 * True while Amazon could not identify the user; purchases are not started then.
	 */
	public static boolean errorAmazon = false;

	/**
	 * The same storage the caller uses to record new requests; responses are matched to those
	 * records by request id.
	 */
	private final PurchaseDataStorage purchaseDataStorage;
	private AppPurchasingObserverListener listener;

	public AppPurchasingObserver(Activity activity, PurchaseDataStorage purchaseDataStorage) {
		super(activity);
		this.purchaseDataStorage = purchaseDataStorage;
	}

	public void setListener(AppPurchasingObserverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			errorAmazon = false;
			final String userId = getUserIdResponse.getUserId();
			final boolean userChanged = purchaseDataStorage.setCurrentUser(userId);
			listener.onGetUserIdResponseSuccessful(userId, userChanged);
		} else {
			// Static, so it stays set for every observer until a later user-id request succeeds.
			errorAmazon = true;
			listener.onGetUserIdResponseFailed(getUserIdResponse.getRequestId());
		}
	}

	/**
	 * Unavailable skus are reported first; the items that do exist are reported in both
	 * successful cases.
	 */
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		switch (itemDataResponse.getItemDataRequestStatus()) {
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			listener.onItemDataResponseSuccessfulWithUnavailableSkus(itemDataResponse.getUnavailableSkus());
			listener.onItemDataResponseSuccessful(itemDataResponse.getItemData());
			break;
		case SUCCESSFUL:
			listener.onItemDataResponseSuccessful(itemDataResponse.getItemData());
			break;
		case FAILED:
			listener.onItemDataResponseFailed(itemDataResponse.getRequestId());
			break;
		}
	}

	/**
	 * The request id must have been stored with newPurchaseData, which gives the sku when the
	 * response carries no receipt. A successful purchase is only reported to the listener once the
	 * game server has confirmed it.
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		final String requestId = purchaseResponse.getRequestId();
		final String userId = purchaseResponse.getUserId();

		switch (purchaseResponse.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			final Receipt receipt = purchaseResponse.getReceipt();
			// Saved as RECEIVED with the token before the server is contacted, so a purchase
			// Amazon has granted but the server has not yet credited is still on record if the app
			// stops now.
			purchaseDataStorage.setRequestStateReceived(requestId, userId, receipt.getPurchaseToken());
			confirmPurchase(requestId, userId, receipt.getSku(), receipt.getPurchaseToken());
			break;
		case ALREADY_ENTITLED:
			// Without a receipt these cases read the sku back from the stored request, and they
			// leave its state at SENT.
			listener.onPurchaseResponseAlreadyEntitled(userId, purchaseDataStorage.getPurchaseData(requestId).getSku());
			break;
		case INVALID_SKU:
			listener.onPurchaseResponseInvalidSKU(userId, purchaseDataStorage.getPurchaseData(requestId).getSku());
			break;
		case FAILED:
			listener.onPurchaseResponseFailed(requestId, purchaseDataStorage.getPurchaseData(requestId).getSku());
			break;
		}
	}

	/**
	 * Sends the purchase to the game server. On success the token and the request are marked
	 * fulfilled and the sku count goes up before the listener hears of it; if the server does not
	 * accept it the purchase is reported as failed and stays unfulfilled.
	 */
	private void confirmPurchase(final String requestId, final String userId, final String sku, final String purchaseToken) {
		// Kept in a variable because rConfirmado reads the task's receivedData once the call has
		// come back.
		final ConnectToServerAsyncTask confirmAT = new ConnectToServerAsyncTask();
		// Shared failure path: it is handed to the holder for a failed call and rerun by
		// rConfirmado when the reply is flagged. Either way the record stays RECEIVED and
		// unfulfilled.
		final Runnable rError = new Runnable() {
			public void run() {
				Functions.myLog(TAG, "confirmPurchase failed for requestId (" + requestId + ")");
				listener.onPurchaseResponseFailed(requestId, sku);
			}
		};
		final Runnable rConfirmado = new Runnable() {
			public void run() {
				// A true result from check means the reply counts as an error, so nothing is
				// marked or counted.
				if (ErrorManager.getInstance().check(confirmAT.receivedData)) {
					rError.run();
				} else {
					// Storage is updated before the listener hears of it, so a listener that reads
					// getSKUData or the record already sees the new count and the FULFILLED state.
					purchaseDataStorage.setPurchaseTokenFulfilled(purchaseToken);
					purchaseDataStorage.setRequestStateFulfilled(requestId);
					purchaseDataStorage.addSKUPurchase(sku);
					listener.onPurchaseResponseSuccess(userId, sku, purchaseToken);
					listener.backendPurchaseFinishedCorrectly();
				}
			}
		};

		// The payload joins user id, token, sku and Config.ticket with '#'. For user u1, token t9
		// and sku gems the plain text is u1#t9#gems# followed by Config.ticket, which
		// Functions.encriptar_chorizo then processes with Config.config_private_key_chorizo.
		final String data = Functions.encriptar_chorizo(userId + "#"
				+ purchaseToken + "#"
				+ sku + "#"
				+ Config.ticket, Config.config_private_key_chorizo);

		// The result is URL-encoded so it survives as the data field of the form body sent to
		// amazon.php with op=final.
		confirmAT.execute(new Connect_Holder("amazon.php", "op=final&data=" + URLEncoder.encode(data), 2, rError, rConfirmado));
	}

	/**
	 * A purchase request: the sku asked for and, once Amazon answers, the user and purchase token.
	 */
	public static class PurchaseData {
		/**
		 * requestId and sku are fixed at creation; userId and purchaseToken stay null until
		 * setRequestStateReceived fills them.
		 */
		private final String requestId;
		private final String sku;
		private String userId;
		private String purchaseToken;
		private String requestState;
		private boolean purchaseTokenFulfilled;

		PurchaseData(String requestId, String sku) {
			this.requestId = requestId;
			this.sku = sku;
			// Every new record starts as SENT and unfulfilled; fromJSON then overwrites both with
			// the stored values.
			this.requestState = PurchaseDataStorage.REQUEST_STATE_SENT;
			this.purchaseTokenFulfilled = false;
		}

		public String getSku() {
			return sku;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public boolean isPurchaseTokenFulfilled() {
			return purchaseTokenFulfilled;
		}

		/**
		 * org.json drops a key whose value is null, so a record still in SENT is saved without
		 * userId and purchaseToken; fromJSON's null defaults bring them back as null.
		 */
		private JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("requestId", requestId);
			json.put("sku", sku);
			json.put("userId", userId);
			json.put("purchaseToken", purchaseToken);
			json.put("requestState", requestState);
			json.put("purchaseTokenFulfilled", purchaseTokenFulfilled);
			return json;
		}

		private static PurchaseData fromJSON(JSONObject json) {
			PurchaseData purchaseData = new PurchaseData(json.optString("requestId"), json.optString("sku"));
			purchaseData.userId = json.optString("userId", null);
			purchaseData.purchaseToken = json.optString("purchaseToken", null);
			purchaseData.requestState = json.optString("requestState");
			purchaseData.purchaseTokenFulfilled = json.optBoolean("purchaseTokenFulfilled");
			return purchaseData;
		}
	}

	/**
	 * A product bought through Amazon and how many times the game server has credited it.
	 */
	public static class SKUData {
		final String sku;
		final int purchasedQuantity;

		SKUData(String sku, int purchasedQuantity) {
			this.sku = sku;
			this.purchasedQuantity = purchasedQuantity;
		}
	}

	/**
	 * Keeps the purchase requests, by request id, and the bought skus in the activity's shared
	 * preferences, so a purchase survives the app being closed before it is confirmed.
	 */
	public static class PurchaseDataStorage {
		/**
		 * A request moves from SENT (newPurchaseData) to RECEIVED (Amazon granted it) to FULFILLED
		 * (server confirmed it); nothing here moves it back.
		 */
		static final String REQUEST_STATE_SENT = "SENT";
		static final String REQUEST_STATE_RECEIVED = "RECEIVED";
		static final String REQUEST_STATE_FULFILLED = "FULFILLED";

		/**
		 * Keys in the one prefs file: current_user holds the Amazon user, request_<id> holds a
		 * record as JSON text and sku_<sku> holds an int count.
		 */
		private static final String PREFS_NAME = "amazon_iap";
		private static final String KEY_CURRENT_USER = "current_user";
		private static final String PREFIX_REQUEST = "request_";
		private static final String PREFIX_SKU = "sku_";

		private final SharedPreferences prefs;

		public PurchaseDataStorage(Activity activity) {
			prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}

		/**
		 * Saves the Amazon user; returns true when it differs from the one saved before.
		 */
		boolean setCurrentUser(String userId) {
			// equals against a null stored value is false, so the first user ever saved always
			// counts as a change.
			final boolean userChanged = !userId.equals(prefs.getString(KEY_CURRENT_USER, null));
			prefs.edit().putString(KEY_CURRENT_USER, userId).commit();
			return userChanged;
		}

		/**
		 * Records a purchase request just sent to Amazon for the sku.
		 */
		public void newPurchaseData(String requestId, String sku) {
			// Overwrites any record already stored under the same request id, resetting it to
			// SENT.
			savePurchaseData(new PurchaseData(requestId, sku));
		}

		public PurchaseData getPurchaseData(String requestId) {
			// Returns null when the id was never recorded or when its stored JSON cannot be
			// parsed.
			final String stored = prefs.getString(PREFIX_REQUEST + requestId, null);
			if (stored == null)
				return null;
			try {
				return PurchaseData.fromJSON(new JSONObject(stored));
			} catch (JSONException e) {
				Log.e(TAG, "getPurchaseData: " + e.getMessage());
				return null;
			}
		}

		private void savePurchaseData(PurchaseData purchaseData) {
			try {
				prefs.edit().putString(PREFIX_REQUEST + purchaseData.requestId, purchaseData.toJSON().toString()).commit();
			} catch (JSONException e) {
				Log.e(TAG, "savePurchaseData: " + e.getMessage());
			}
		}

		public Set<String> getAllRequestIds() {
			final Set<String> requestIds = new HashSet<String>();
			// Walks every key in the file: request_abc gives abc, while current_user and sku_ keys
			// are passed over.
			for (String key : prefs.getAll().keySet()) {
				if (key.startsWith(PREFIX_REQUEST))
					requestIds.add(key.substring(PREFIX_REQUEST.length()));
			}
			return requestIds;
		}

		/**
		 * True while the request has been sent and Amazon has not answered it successfully yet.
		 */
		public boolean isRequestStateSent(String requestId) {
			return REQUEST_STATE_SENT.equals(getPurchaseData(requestId).requestState);
		}

		/**
		 * Amazon answered the request with a purchase: stores its user and token.
		 */
		void setRequestStateReceived(String requestId, String userId, String purchaseToken) {
			final PurchaseData purchaseData = getPurchaseData(requestId);
			purchaseData.userId = userId;
			purchaseData.purchaseToken = purchaseToken;
			purchaseData.requestState = REQUEST_STATE_RECEIVED;
			savePurchaseData(purchaseData);
		}

		public void setRequestStateFulfilled(String requestId) {
			final PurchaseData purchaseData = getPurchaseData(requestId);
			purchaseData.requestState = REQUEST_STATE_FULFILLED;
			savePurchaseData(purchaseData);
		}

		/**
		 * Marks the token fulfilled in every request that carries it.
		 */
		public void setPurchaseTokenFulfilled(String purchaseToken) {
			// One token can sit in several records, so every stored record is read and compared.
			// Nothing in this class deletes a record, so this scan covers every request ever made.
			for (String requestId : getAllRequestIds()) {
				final PurchaseData purchaseData = getPurchaseData(requestId);
				if (purchaseToken.equals(purchaseData.purchaseToken)) {
					purchaseData.purchaseTokenFulfilled = true;
					savePurchaseData(purchaseData);
				}
			}
		}

		/**
		 * Returns null for a sku never credited by the game server.
		 */
		public SKUData getSKUData(String sku) {
			// 0 doubles as the missing-key default, so a sku with no count is reported as never
			// credited.
			final int purchasedQuantity = prefs.getInt(PREFIX_SKU + sku, 0);
			if (purchasedQuantity == 0)
				return null;
			return new SKUData(sku, purchasedQuantity);
		}

		void addSKUPurchase(String sku) {
			// Read, add one, write back: a sku stored at 2 becomes 3, and an absent one becomes 1.
			prefs.edit().putInt(PREFIX_SKU + sku, prefs.getInt(PREFIX_SKU + sku, 0) + 1).commit();
		}
	}
}
