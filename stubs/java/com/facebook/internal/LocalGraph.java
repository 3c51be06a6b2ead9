/* Stand-in for the Facebook Android SDK 3.x: the local data that the stand-in Session, Request and
 * WebDialog use in place of the Facebook servers. The signed-in user is the profile kept in a JSON file
 * (id, name, first_name, last_name, email, gender, birthday, locale and a "friends" list of {id, name}),
 * read from the path in the system property "fb.profile", by default "stubs/facebook-profile.json" in
 * the working directory. App requests sent through the dialog are kept here until they are deleted. */
package com.facebook.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalGraph {
	private static final String PROFILE_PROPERTY = "fb.profile";
	private static final String DEFAULT_PROFILE = "stubs/facebook-profile.json";

	private static final Set<String> appRequests = new HashSet<String>();
	private static long lastId = 0;

	private LocalGraph() {
	}

	/** Reads the profile file again on every call, so changes to it show in the next request. */
	public static JSONObject loadProfile() throws IOException, JSONException {
		File file = new File(System.getProperty(PROFILE_PROPERTY, DEFAULT_PROFILE));
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	/** A new object id, for posts and app requests. */
	public static synchronized String newId() {
		lastId++;
		return String.valueOf(lastId);
	}

	/** Records a sent app request and gives back its request id. */
	public static synchronized String addAppRequest() {
		String id = newId();
		appRequests.add(id);
		return id;
	}

	/** False when no sent app request has that id. */
	public static synchronized boolean deleteAppRequest(String id) {
		return appRequests.remove(id);
	}
}
