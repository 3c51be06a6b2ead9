/* Stand-in for the IabHelper class of the in-app billing v3 helper classes (package com.fennenex.iab),
 * which talks to the Google Play billing service. There is no billing service here: setup succeeds,
 * product details come from the data file stubs/billing-products.json (read from the working
 * directory), and a purchase flow ends unpaid, as if the user cancelled the Play dialog
 * (IABHELPER_USER_CANCELLED), unless a test's own call to setTestPurchaseResult(true) has set the
 * stand-in to pay. A paid purchase is owned until it is consumed, as in the store. Its signature is a
 * plain SHA-256 digest of its JSON, not a store signature, so no signature check takes it as real;
 * the public key given to the constructor is not used. As in the helper, results reach the listeners
 * asynchronously, on the main looper, and a purchase result goes through handleActivityResult. */
package com.fennenex.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** The data file with the products' details, relative to the working directory. */
	static final String PRODUCTS_FILE = "stubs/billing-products.json";

	/** Whether a purchase flow pays; only tests set it, through setTestPurchaseResult. */
	private static boolean sPay = false;

	/** Purchases made and not consumed yet, by sku: {original JSON, signature}. */
	private static final Map<String, String[]> sOwned = new HashMap<String, String[]>();

	public boolean mSetupDone = false;
	public boolean mAsyncInProgress = false;
	String mAsyncOperation = "";
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";

	Context mContext;
	Handler mHandler = new Handler(Looper.getMainLooper());

	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Sets whether the purchase flows started from now on pay (true) or end as cancelled by the
	 * user (false, the default). Only tests call this.
	 */
	public static void setTestPurchaseResult(boolean pay) {
		sPay = pay;
	}

	/**
	 * The store's record of the purchases paid and not consumed yet (their original JSON), which the
	 * stand-in game server looks a purchase up in, as the real one asks Google Play.
	 */
	public static List<String> ownedPurchases() {
		List<String> json = new ArrayList<String>();
		for (String[] owned : sOwned.values()) json.add(owned[0]);
		return json;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
		logDebug("Starting in-app billing setup.");
		// Set at once, so calls made before the listener runs already pass checkSetupDone; the
		// helper sets it only once the billing service has connected.
		mSetupDone = true;
		mHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);

		// Ownership is checked only when paying: an owned sku in an unpaid flow still ends as a
		// user cancel, while the store answers ITEM_ALREADY_OWNED either way, before any dialog.
		if (sPay && sOwned.containsKey(sku)) {
			logError("Unable to buy item, Error response: " + getResponseDesc(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED));
			flagEndAsync();
			if (listener != null) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item"), null);
			}
			return;
		}

		mRequestCode = requestCode;
		mPurchaseListener = listener;

		// What the Play purchase dialog would hand back to the activity.
		final Intent data = new Intent();
		final int resultCode;
		if (sPay) {
			String[] owned = newPurchase(sku, extraData);
			sOwned.put(sku, owned);
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, owned[0]);
			data.putExtra(RESPONSE_INAPP_SIGNATURE, owned[1]);
			resultCode = Activity.RESULT_OK;
		}
		else {
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			resultCode = Activity.RESULT_CANCELED;
		}
		final int rc = requestCode;
		// act is never used and no Play dialog starts, so the activity's onActivityResult gets
		// nothing; the result comes straight to handleActivityResult on the main looper.
		mHandler.post(new Runnable() {
			public void run() {
				handleActivityResult(rc, resultCode, data);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False also when no listener is waiting, such as after a flow launched with a null
		// listener, which then leaves its async operation flagged; the helper checks only the
		// request code, ends the operation and returns true.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		checkSetupDone("handleActivityResult");
		flagEndAsync();

		if (data == null) {
			logError("Null data in IAB activity result.");
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			logDebug("Successful resultcode from purchase activity.");
			if (purchaseData == null || dataSignature == null) {
				logError("BUG: either purchaseData or dataSignature is null.");
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			// No signature check here: the helper verifies the signature against the public key
			// and fails the purchase on a mismatch, while here any purchase that parses succeeds.
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData, dataSignature);
			}
			catch (JSONException e) {
				logError("Failed to parse purchase data.");
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		else if (resultCode == Activity.RESULT_OK) {
			logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else {
			logError("Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");

		// The inventory is built at once on the calling thread, reading PRODUCTS_FILE there; the
		// helper queries the store on a worker thread.
		final Inventory inv = new Inventory();
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		try {
			for (String[] owned : sOwned.values()) {
				inv.addPurchase(new Purchase(owned[0], owned[1]));
			}
			if (querySkuDetails) {
				List<String> skus = new ArrayList<String>(sOwned.keySet());
				if (moreSkus != null) {
					for (String sku : moreSkus) {
						if (!skus.contains(sku)) skus.add(sku);
					}
				}
				JSONArray products = readProducts();
				for (int i = 0; i < products.length(); i++) {
					JSONObject product = products.getJSONObject(i);
					if (skus.contains(product.optString("productId"))) {
						inv.addSkuDetails(new SkuDetails(product.toString()));
					}
				}
			}
		}
		catch (IOException e) {
			logError("Error reading " + PRODUCTS_FILE + ": " + e);
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying prices of items).");
		}
		catch (JSONException e) {
			logError("Error parsing JSON response while refreshing inventory: " + e);
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}

		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			public void run() {
				// The async flag is cleared only here, on the main looper, so another async call
				// made before this runs throws; the helper clears it on its worker thread before
				// posting to the listener.
				flagEndAsync();
				if (listener != null) {
					listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		flagStartAsync("consume");

		IabResult result;
		String token = purchase.getToken();
		String sku = purchase.getSku();
		String[] owned = sOwned.get(sku);
		if (token == null || token.equals("")) {
			logError("Can't consume " + sku + ". No token.");
			result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku + " " + purchase);
		}
		else if (owned == null || !owned[0].equals(purchase.mOriginalJson)) {
			logDebug("Error consuming consuming sku " + sku + ". " + getResponseDesc(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED));
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + sku);
		}
		else {
			sOwned.remove(sku);
			logDebug("Successfully consumed sku: " + sku);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku);
		}

		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			public void run() {
				// Cleared here too, unlike the helper, which clears it before posting.
				flagEndAsync();
				if (listener != null) {
					listener.onConsumeFinished(purchase, finalResult);
				}
			}
		});
	}

	public void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	void flagStartAsync(String operation) {
		if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" +
				operation + ") because another async operation(" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) {
			logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/** Makes the JSON and signature of a new purchase of sku, as the store reports a purchase. */
	String[] newPurchase(String sku, String developerPayload) {
		String json;
		try {
			JSONObject o = new JSONObject();
			o.put("orderId", "local." + UUID.randomUUID().toString());
			o.put("packageName", mContext.getPackageName());
			o.put("productId", sku);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("purchaseState", 0);
			o.put("developerPayload", developerPayload);
			o.put("purchaseToken", UUID.randomUUID().toString());
			json = o.toString();
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String signature;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			signature = Base64.encodeToString(md.digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new String[] { json, signature };
	}

	static JSONArray readProducts() throws IOException, JSONException {
		InputStream in = new FileInputStream(new File(PRODUCTS_FILE));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			return new JSONArray(out.toString("UTF-8"));
		}
		finally {
			in.close();
		}
	}

	public static String getResponseDesc(int code) {
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
				"3:Billing Unavailable/4:Item unavailable/" +
				"5:Developer Error/6:Error/7:Item Already Owned/" +
				"8:Item not owned").split("/");
		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
				"-1002:Bad response received/" +
				"-1003:Purchase signature verification failed/" +
				"-1004:Send intent failed/" +
				"-1005:User cancelled/" +
				"-1006:Unknown purchase response/" +
				"-1007:Missing token/" +
				"-1008:Unknown error").split("/");

		if (code <= -1000) {
			int index = -1000 - code;
			if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
			else return String.valueOf(code) + ":Unknown IAB Helper Error";
		}
		else if (code < 0 || code >= iab_msgs.length)
			return String.valueOf(code) + ":Unknown";
		else
			return iab_msgs[code];
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}

	void logError(String msg) {
		Log.e(mDebugTag, "In-app billing error: " + msg);
	}
}
