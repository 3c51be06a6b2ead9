/* Stand-in for the Supersonic Ads SDK SSAFactory: gives the one publisher (see SSAPublisher). */
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {
	private static SSAPublisher publisher;

	public static SSAPublisher getPublisherInstance(Activity activity) {
		if (publisher == null) publisher = new SSAPublisher();
		publisher.onResume(activity);
		return publisher;
	}
}
