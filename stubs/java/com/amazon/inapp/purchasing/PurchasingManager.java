/* Stand-in for the Amazon In-App Purchasing SDK v1 PurchasingManager. There is no Amazon store here:
 * each initiate*Request call returns a new request id and its answer goes, on the main looper as in
 * the SDK, to the registered observer. The user-id request answers a local Amazon user (one id per
 * run). Item data comes from the data file stubs/billing-products.json (read from the working
 * directory; skus not in it are reported unavailable). A purchase request ends unpaid, FAILED as if
 * the user cancelled the Amazon dialog (INVALID_SKU for a sku not in the data file), unless a test's
 * own call to setTestPurchaseResult(true) has set the stand-in to pay: then it is SUCCESSFUL, with a
 * receipt holding the sku and a new local purchase token. */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
	/** The data file with the products' details, relative to the working directory. */
	static final String PRODUCTS_FILE = "stubs/billing-products.json";

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final String userId = "local-" + UUID.randomUUID().toString();

	/** Whether a purchase request pays; only tests set it, through setTestPurchaseResult. */
	private static boolean pay = false;
	private static PurchasingObserver observer;

	private PurchasingManager() {
	}

	/**
	 * Sets whether the purchase requests made from now on pay (true) or end unpaid (false, the
	 * default). Only tests call this.
	 */
	public static void setTestPurchaseResult(boolean payPurchases) {
		pay = payPurchases;
	}

	/**
	 * Only stores the observer; the SDK then calls onSdkAvailable, which this stub never does.
	 */
	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		deliver(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
						GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final String requestId = UUID.randomUUID().toString();
		ItemDataResponse response;
		try {
			Map<String, Item> products = readProducts();
			Map<String, Item> itemData = new HashMap<String, Item>();
			Set<String> unavailableSkus = new HashSet<String>();
			for (String sku : skus) {
				if (products.containsKey(sku)) itemData.put(sku, products.get(sku));
				else unavailableSkus.add(sku);
			}
			response = new ItemDataResponse(requestId, unavailableSkus, unavailableSkus.isEmpty()
					? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
					: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, itemData);
		}
		catch (IOException e) {
			// A missing or malformed data file fails the whole request, with null for both the
			// unavailable skus and the item data.
			response = new ItemDataResponse(requestId, null, ItemDataResponse.ItemDataRequestStatus.FAILED, null);
		}
		catch (JSONException e) {
			response = new ItemDataResponse(requestId, null, ItemDataResponse.ItemDataRequestStatus.FAILED, null);
		}
		final ItemDataResponse finalResponse = response;
		deliver(new Runnable() {
			public void run() {
				observer.onItemDataResponse(finalResponse);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		PurchaseResponse response;
		boolean known;
		try {
			known = readProducts().containsKey(sku);
		}
		catch (IOException e) {
			// If the data file cannot be read or parsed, every sku counts as unknown, so the
			// purchase answers INVALID_SKU rather than asking any store.
			known = false;
		}
		catch (JSONException e) {
			known = false;
		}
		if (!known) {
			response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
		}
		else if (pay) {
			response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
					new Receipt(sku, "local-" + UUID.randomUUID().toString()));
		}
		else {
			response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		}
		final PurchaseResponse finalResponse = response;
		deliver(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(finalResponse);
			}
		});
		return requestId;
	}

	/** Runs the answer on the main looper, when an observer is registered by then. */
	private static void deliver(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (observer != null) answer.run();
			}
		});
	}

	private static Map<String, Item> readProducts() throws IOException, JSONException {
		InputStream in = new FileInputStream(new File(PRODUCTS_FILE));
		JSONArray products;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			products = new JSONArray(out.toString("UTF-8"));
		}
		finally {
			in.close();
		}
		Map<String, Item> items = new HashMap<String, Item>();
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			String sku = p.optString("productId");
			items.put(sku, new Item(sku, p.optString("price"), p.optString("title"), p.optString("description")));
		}
		return items;
	}
}
