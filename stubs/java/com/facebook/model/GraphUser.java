/* Stand-in for the Facebook Android SDK 3.x GraphUser: a user of the graph, read from the JSON object
 * the graph answered with. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	private final JSONObject inner;

	/**
	 * In the SDK GraphUser is an interface, made through GraphObject.Factory, not constructed.
	 */
	public GraphUser(JSONObject inner) {
		this.inner = inner;
	}

	public JSONObject getInnerJSONObject() {
		return inner;
	}

	/** Null when the user has no such property. */
	public Object getProperty(String propertyName) {
		return inner.opt(propertyName);
	}

	public String getId() {
		return inner.optString("id", null);
	}

	public String getName() {
		return inner.optString("name", null);
	}

	public String getBirthday() {
		return inner.optString("birthday", null);
	}
}
