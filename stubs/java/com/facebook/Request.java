/* Stand-in for the Facebook Android SDK 3.x Request: a graph request, answered from the local profile
 * (see com.facebook.internal.LocalGraph) instead of the Graph API, with the Graph API's answers and
 * errors: GET "me" gives the user, GET "me/friends" the friend list ({"data": [...]}), both cut down to
 * the comma-separated "fields" parameter when it is given (the id always stays); POST "me/feed" posts
 * for a session holding publish_actions ({"id": "<user id>_<post id>"}); DELETE "<request id>" deletes
 * an app request sent through the WebDialog. A session that is not open gets the Graph API's missing
 * token error. Nothing goes over the network. */
package com.facebook;

import android.os.Bundle;

import com.facebook.internal.LocalGraph;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final String PERMISSION_PUBLISH = "publish_actions";

	private final Session session;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = (parameters != null) ? new Bundle(parameters) : new Bundle();
		this.httpMethod = (httpMethod != null) ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, null, new Callback() {
			@Override
			public void onCompleted(Response response) {
				JSONObject user = response.getGraphObject();
				callback.onCompleted((user != null) ? new GraphUser(user) : null, response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, null, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				JSONObject friends = response.getGraphObject();
				if (friends != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = friends.optJSONArray("data");
					for (int i = 0; i < data.length(); i++)
						users.add(new GraphUser(data.optJSONObject(i)));
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestBatch(requests).executeAsync();
	}

	public final void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	final Callback getCallback() {
		return callback;
	}

	Response execute() {
		if (session == null || !session.isOpened())
			return error(2500, "OAuthException", "An active access token must be used to query information about the current user.");
		try {
			JSONObject profile = LocalGraph.loadProfile();
			String fields = parameters.getString("fields");

			if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
				// Friends are dropped before select, so a fields list naming friends still gets
				// none. In the Graph API, asking for that field returns the friend list.
				profile.remove("friends");
				return new Response(select(profile, fields), null);
			}
			if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
				JSONArray friends = profile.optJSONArray("friends");
				JSONArray data = new JSONArray();
				for (int i = 0; friends != null && i < friends.length(); i++)
					data.put(select(friends.getJSONObject(i), fields));
				return new Response(new JSONObject().put("data", data), null);
			}
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/feed")) {
				if (!session.getPermissions().contains(PERMISSION_PUBLISH))
					return error(200, "OAuthException", "(#200) The user hasn't authorized the application to perform this action");
				// The post succeeds whatever the parameters hold; the Graph API refuses a feed
				// post with neither a message nor an attachment.
				return new Response(new JSONObject().put("id", profile.getString("id") + "_" + LocalGraph.newId()), null);
			}
			if (httpMethod == HttpMethod.DELETE && LocalGraph.deleteAppRequest(graphPath))
				return new Response(new JSONObject().put("success", true), null);
			return error(100, "GraphMethodException", "Unsupported " + httpMethod.name().toLowerCase() + " request.");
		} catch (Exception e) {
			return error(-1, null, e.toString());
		}
	}

	private static Response error(int errorCode, String errorType, String errorMessage) {
		return new Response(null, new FacebookRequestError(errorCode, errorType, errorMessage));
	}

	private static JSONObject select(JSONObject object, String fields) throws JSONException {
		if (fields == null)
			return object;
		JSONObject selected = new JSONObject();
		selected.put("id", object.get("id"));
		for (String field : fields.split(",")) {
			String name = field.trim();
			if (object.has(name))
				selected.put(name, object.get(name));
		}
		return selected;
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}
}
