/* Stand-in for the Facebook Android SDK 3.x Response: what a graph Request answered, either a graph
 * object or an error. */
package com.facebook;

import org.json.JSONObject;

public class Response {
	private final JSONObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public final FacebookRequestError getError() {
		return error;
	}

	/**
	 * The SDK's public getGraphObject returns a GraphObject; here it is package-only and plain
	 * JSON.
	 */
	final JSONObject getGraphObject() {
		return graphObject;
	}
}
