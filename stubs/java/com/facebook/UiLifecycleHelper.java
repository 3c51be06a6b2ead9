/* Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper: ties the active Session to an
 * activity's life cycle. It makes an active session when there is none (brought back from the saved
 * state if there is one), gives the activity's status callback the session's state changes while the
 * activity is resumed, and saves the session with the activity's state. */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session session = null;
			if (savedInstanceState != null)
				session = Session.restoreSession(activity, savedInstanceState);
			if (session == null)
				session = new Session(activity);
			Session.setActiveSession(session);
		}
	}

	public void onResume() {
		// The SDK's onResume also opens a session in state CREATED_TOKEN_LOADED; with no such
		// state here, it only adds the callback.
		Session session = Session.getActiveSession();
		if (session != null && callback != null)
			session.addCallback(callback);
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null)
			session.removeCallback(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}

	public void onStop() {
		// The SDK only flushes its app-event log here; the session and its callbacks are already
		// dealt with in onPause, and this stand-in keeps no event log.
	}

	public void onDestroy() {
		// As in the SDK, nothing of the session is tied to the activity's destruction: the active
		// session outlives the activity, and the callback was taken off in onPause.
	}
}
