/* Stand-in for the Amazon In-App Purchasing SDK v1 BasePurchasingObserver: the observer base class
 * apps extend and pass to PurchasingManager.registerObserver; built with the app's Context. */
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * The SDK's class gives the callbacks empty bodies; this stub leaves all three to subclasses.
 */
public abstract class BasePurchasingObserver implements PurchasingObserver {
	private final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}
}
