/* Stand-in for GCMRegistrar of the legacy Google Cloud Messaging client library (gcm.jar). There is
 * no GCM service here: register() answers at once with a locally made registration id, by starting
 * the app's <package>.GCMIntentService with a REGISTRATION intent, as the service's reply would
 * reach it (an empty sender id is answered with the error INVALID_SENDER). The registration id is
 * kept in the shared preferences, like the library does. send() is the service's delivery of a
 * server's message to a registration id, since app and servers share one process here. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nothing is sent to the GCM service here, while the library's register() starts the
 * com.google.android.c2dm.intent.REGISTER service of Google Services Framework, which replies
 * later.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	/** The service's record of each registration id: the app that holds it and the sender ids it was given for. */
	private static final Map<String, Registration> REGISTRATIONS = new ConcurrentHashMap<String, Registration>();

	private static final class Registration {
		final Context context;
		final List<String> senderIds;

		Registration(Context context, List<String> senderIds) {
			this.context = context;
			this.senderIds = senderIds;
		}
	}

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
			String registrationId = "local-" + UUID.randomUUID().toString();
			REGISTRATIONS.put(registrationId, new Registration(context.getApplicationContext(), Arrays.asList(senderIds)));
			intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		}
		else {
			intent.putExtra(GCMBaseIntentService.EXTRA_ERROR, "INVALID_SENDER");
		}
		context.startService(intent);
	}

	/**
	 * The service delivers a message that the server of senderId sent to a registration id: the app
	 * registered with it for that sender gets the RECEIVE broadcast, which the manifest's
	 * GCMBroadcastReceiver takes, with the data as extras. False, as the service's NotRegistered, when
	 * no app holds the id for that sender.
	 */
	public static boolean send(String senderId, String registrationId, Map<String, String> data) {
		Registration registration = REGISTRATIONS.get(registrationId);
		if (registration == null || !registration.senderIds.contains(senderId))
			return false;
		Context context = registration.context;
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_MESSAGE).addCategory(context.getPackageName());
		for (Map.Entry<String, String> e : data.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		context.sendBroadcast(intent);
		return true;
	}

	public static String getRegistrationId(Context context) {
		// Returns the stored id whatever the app version, while the library clears an id stored
		// under another app version and returns none.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		// Stores only the id, while the library's also stores the app version the id was
		// registered under.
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
