/* Stand-in for GCMRegistrar of the legacy Google Cloud Messaging client library (gcm.jar). There is
 * no GCM service here: register() answers at once with a locally made registration id, by starting
 * the app's <package>.GCMIntentService with a REGISTRATION intent, as the service's reply would
 * reach it (an empty sender id is answered with the error INVALID_SENDER). The registration id is
 * kept in the shared preferences, like the library does. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setClassName(context, getServiceClassName(context));
		boolean validSenders = true;
		for (String senderId : senderIds) {
			if (senderId == null || senderId.length() == 0) validSenders = false;
		}
		if (validSenders) {
			intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID().toString());
		}
		else {
			intent.putExtra(GCMBaseIntentService.EXTRA_ERROR, "INVALID_SENDER");
		}
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static String clearRegistrationId(Context context) {
		String oldRegId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		return oldRegId;
	}

	/** The app's intent service, <package>.GCMIntentService, as the library names it. */
	static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
