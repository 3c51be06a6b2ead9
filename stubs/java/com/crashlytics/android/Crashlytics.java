/* Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): crash-report keys, log lines and
 * logged exceptions. Nothing is reported anywhere; what it is given is kept in memory: the keys in
 * the static map keys, the log lines ("priority/tag: message") and exceptions (their toString) in
 * the static list events. */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
	public static final Map<String, String> keys = new HashMap<String, String>();
	public static final List<String> events = new ArrayList<String>();

	public static void setString(String key, String value) {
		keys.put(key, value);
	}

	/**
	 * The SDK also writes the line to logcat; this stub only adds it to events.
	 */
	public static void log(int priority, String tag, String msg) {
		events.add(priority + "/" + tag + ": " + msg);
	}

	public static void logException(Throwable throwable) {
		events.add("exception: " + throwable);
	}
}
