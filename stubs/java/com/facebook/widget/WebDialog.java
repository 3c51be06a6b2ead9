/* Stand-in for the Facebook Android SDK 3.x WebDialog: the Facebook dialog for an action, here without
 * a web page. Two seconds after it shows, as a user's choice would come (once the app's pending work, such
 * as loading its friend list on connecting, is done), an "apprequests" dialog sends the request to the ids in
 * its "to" parameter (comma-separated) or, without one, to every friend of the local profile (see
 * com.facebook.internal.LocalGraph), then closes and gives its listener the values the Facebook dialog
 * returns: "request" (the new request id) and "to[0]", "to[1]"... (the recipients). With nobody to send
 * to, or when the dialog is cancelled first, the listener gets a FacebookOperationCanceledException.
 * Nothing goes over the network. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.internal.LocalGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class WebDialog extends Dialog {
	private static final String ACTION_APPREQUESTS = "apprequests";

	private final String action;
	private final Bundle parameters;
	private final OnCompleteListener onCompleteListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private WebDialog(Context context, String action, Bundle parameters, OnCompleteListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.action = action;
		this.parameters = (parameters != null) ? parameters : new Bundle();
		this.onCompleteListener = listener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled the dialog."));
			}
		});
	}

	@Override
	public void show() {
		super.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A dialog cancelled in the meantime has already told its listener.
				if (isShowing())
					send();
			}
		}, 2000);
	}

	private void send() {
		// Only apprequests is played out; the SDK loads its web dialog for any action, such as
		// feed, while here every other action ends with a FacebookException.
		if (!ACTION_APPREQUESTS.equals(action)) {
			complete(null, new FacebookException("Unsupported dialog action: " + action));
			return;
		}
		try {
			List<String> to = new ArrayList<String>();
			String preset = parameters.getString("to");
			if (preset != null && preset.length() > 0)
				to.addAll(Arrays.asList(preset.split(",")));
			else {
				JSONArray friends = LocalGraph.loadProfile().optJSONArray("friends");
				for (int i = 0; friends != null && i < friends.length(); i++)
					to.add(friends.getJSONObject(i).getString("id"));
			}
			if (to.isEmpty()) {
				complete(null, new FacebookOperationCanceledException("No one to send the request to."));
				return;
			}

			Bundle values = new Bundle();
			values.putString("request", LocalGraph.addAppRequest());
			for (int i = 0; i < to.size(); i++)
				values.putString("to[" + i + "]", to.get(i).trim());
			complete(values, null);
		} catch (Exception e) {
			complete(null, new FacebookException(e.toString()));
		}
	}

	private void complete(Bundle values, FacebookException error) {
		dismiss();
		if (onCompleteListener != null)
			onCompleteListener.onComplete(values, error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			if (session == null || !session.isOpened())
				throw new FacebookException("Attempted to use a Session that was not open.");
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, parameters, listener);
		}
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}
}
