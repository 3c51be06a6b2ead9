/* Stand-in for GCMBaseIntentService of the legacy Google Cloud Messaging client library (gcm.jar):
 * the IntentService the app's GCMIntentService extends. It hands the intents it gets to the app's
 * callbacks: a REGISTRATION intent with "registration_id" stores the id (see GCMRegistrar) and calls
 * onRegistered, one with "unregistered" clears it and calls onUnregistered, one with "error" calls
 * onError; a RECEIVE intent (a message) calls onMessage. Unlike the library it needs no sender ids
 * and does not retry. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
			else if (unregistered != null) {
				String oldRegistrationId = GCMRegistrar.clearRegistrationId(context);
				onUnregistered(context, oldRegistrationId);
			}
			else {
				// Every error goes straight to onError, while the library first offers
				// SERVICE_NOT_AVAILABLE to onRecoverableError.
				onError(context, error);
			}
		}
		else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// All messages go to onMessage, while the library sends one whose message_type is
			// deleted_messages to onDeletedMessages.
			onMessage(context, intent);
		}
	}
}
