/* Stand-in for the Facebook Android SDK 3.x Session: a plain local sign-in. Opening a session signs in
 * the user of the local profile file (see com.facebook.internal.LocalGraph) instead of going through the
 * Facebook login activity, and asking for new permissions grants them; nothing goes over the network.
 * As in the SDK, a sign-in or permission request waits on the main looper, where it can still be ended
 * by onActivityResult with its request code, and every state change reaches the status callbacks
 * posted to the main looper. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.internal.LocalGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
	private static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	private static final String SAVE_STATE_KEY = "com.facebook.sdk.Session.state";
	private static final String SAVE_PERMISSIONS_KEY = "com.facebook.sdk.Session.permissions";

	private static Session activeSession;

	private final String applicationId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private volatile SessionState state = SessionState.CREATED;
	private volatile List<String> permissions = new ArrayList<String>();
	private AuthorizationRequest pendingRequest;

	Session(Context context) {
		// A missing application id in the meta-data gives null here, where the SDK's Session
		// throws when it has no application id.
		applicationId = readApplicationId(context);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		// The SDK also closes the session being replaced and broadcasts the change; here the old
		// session is only dropped, still open and with its callbacks.
		activeSession = session;
	}

	/**
	 * Makes a new session the active one and opens it. Without login UI a session can only open from a
	 * cached token, which this stand-in does not keep, so then nothing is opened and null is returned.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI)
			return null;
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public final String getApplicationId() {
		return applicationId;
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public final void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null)
			addCallback(openRequest.callback);
		if (pendingRequest != null) {
			postStateChange(state, new UnsupportedOperationException("Session: an attempt was made to open a session that has a pending request."));
			return;
		}
		if (state != SessionState.CREATED)
			throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
		setState(SessionState.OPENING, null);
		authorize(openRequest);
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (pendingRequest != null)
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that has a pending request.");
		if (!state.isOpened())
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		// The SDK rejects a read permission in a publish request with a FacebookException; here
		// any list is granted, read or publish alike.
		authorize(newPermissionsRequest);
	}

	/**
	 * Takes the result of the sign-in or permission request waiting under that request code: a cancel
	 * ends it as cancelled by the user, any other result completes it at once. Results for other codes
	 * are not the session's, and false is returned.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		// currentActivity and data are ignored here: any result that is not a cancel completes the
		// request, where the SDK reads the login outcome or its error out of data.
		if (pendingRequest == null || pendingRequest.requestCode != requestCode)
			return false;
		if (resultCode == Activity.RESULT_CANCELED)
			finishAuthorization(pendingRequest, new FacebookOperationCanceledException("User canceled log in."));
		else
			finishAuthorization(pendingRequest, null);
		return true;
	}

	public final void close() {
		pendingRequest = null;
		if (state == SessionState.CREATED || state == SessionState.OPENING)
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
		else if (state.isOpened())
			setState(SessionState.CLOSED, null);
	}

	public final void closeAndClearTokenInformation() {
		// The SDK also clears its token cache and login cookies; neither is kept here.
		permissions = new ArrayList<String>();
		close();
	}

	final void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	final void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(SAVE_STATE_KEY, session.state.name());
			bundle.putStringArrayList(SAVE_PERMISSIONS_KEY, new ArrayList<String>(session.permissions));
		}
	}

	/** Null when the bundle holds no saved session. A sign-in that was under way is not kept. */
	static Session restoreSession(Context context, Bundle bundle) {
		String savedState = bundle.getString(SAVE_STATE_KEY);
		if (savedState == null)
			return null;
		Session session = new Session(context);
		session.state = SessionState.valueOf(savedState);
		if (session.state == SessionState.OPENING)
			session.state = SessionState.CREATED;
		session.permissions = new ArrayList<String>(bundle.getStringArrayList(SAVE_PERMISSIONS_KEY));
		return session;
	}

	private void authorize(final AuthorizationRequest request) {
		pendingRequest = request;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pendingRequest == request)
					finishAuthorization(request, null);
			}
		});
	}

	private void finishAuthorization(AuthorizationRequest request, Exception exception) {
		pendingRequest = null;
		if (state == SessionState.OPENING) {
			// Signing in takes the user of the local profile; without a readable profile with an id
			// there is nobody to sign in.
			if (exception == null) {
				try {
					LocalGraph.loadProfile().getString("id");
				} catch (Exception e) {
					exception = new FacebookAuthorizationException("Log in failed: " + e);
				}
			}
			if (exception == null) {
				permissions = new ArrayList<String>(request.permissions);
				setState(SessionState.OPENED, null);
			}
			else
				setState(SessionState.CLOSED_LOGIN_FAILED, exception);
		}
		else if (exception == null) {
			List<String> granted = new ArrayList<String>(permissions);
			for (String permission : request.permissions)
				if (!granted.contains(permission))
					granted.add(permission);
			permissions = granted;
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
		}
		else
			postStateChange(state, exception);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		postStateChange(newState, exception);
	}

	private void postStateChange(final SessionState newState, final Exception exception) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<StatusCallback> current;
				synchronized (callbacks) {
					current = new ArrayList<StatusCallback>(callbacks);
				}
				for (StatusCallback callback : current)
					callback.call(Session.this, newState, exception);
			}
		});
	}

	private static String readApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return (ai.metaData != null) ? ai.metaData.getString(APPLICATION_ID_PROPERTY) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	//-------------------------- REQUESTS ----------------------------------

	static class AuthorizationRequest {
		int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
		final List<String> permissions;

		AuthorizationRequest(List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static final class OpenRequest extends AuthorizationRequest {
		private StatusCallback callback;

		/** Opens with no extra permissions asked for. */
		public OpenRequest(Activity activity) {
			// The activity is ignored, as are the activity or fragment given to
			// NewPermissionsRequest; the SDK starts its login activity from them.
			super(Collections.<String>emptyList());
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static final class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(permissions);
		}

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			super(permissions);
		}

		public final NewPermissionsRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
