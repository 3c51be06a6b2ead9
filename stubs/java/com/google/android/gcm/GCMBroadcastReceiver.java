/* Stand-in for GCMBroadcastReceiver of the legacy Google Cloud Messaging client library (gcm.jar),
 * the receiver the manifest names for the GCM REGISTRATION and RECEIVE broadcasts: it forwards each
 * intent to the app's <package>.GCMIntentService (here com.fennenex.mlbpamanager14.GCMIntentService). */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, GCMRegistrar.getServiceClassName(context));
		// Starts the service without holding the wake lock the library's receiver takes.
		context.startService(serviceIntent);
	}
}
