/* Stand-in for the GameAnalytics Android SDK 1.x (com.gameanalytics.android.GameAnalytics): design,
 * quality and business events. Nothing is sent anywhere; each event it is given is kept in memory,
 * in the static list events, as a map of the call's fields ("category" is design, quality or
 * business). */
package com.gameanalytics.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAnalytics {
	public static final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

	public static void newDesignEvent(String eventId, float value) {
		Map<String, Object> e = new HashMap<String, Object>();
		e.put("category", "design");
		e.put("eventId", eventId);
		e.put("value", value);
		events.add(e);
	}

	public static void newDesignEvent(String eventId, float value, String area, float x, float y, float z) {
		Map<String, Object> e = new HashMap<String, Object>();
		e.put("category", "design");
		e.put("eventId", eventId);
		e.put("value", value);
		e.put("area", area);
		e.put("x", x);
		e.put("y", y);
		e.put("z", z);
		events.add(e);
	}

	public static void newQualityEvent(String eventId, String message) {
		Map<String, Object> e = new HashMap<String, Object>();
		e.put("category", "quality");
		e.put("eventId", eventId);
		e.put("message", message);
		events.add(e);
	}

	public static void newBusinessEvent(String eventId, String currency, int amount, String area, float x, float y, float z) {
		Map<String, Object> e = new HashMap<String, Object>();
		e.put("category", "business");
		e.put("eventId", eventId);
		e.put("currency", currency);
		e.put("amount", amount);
		e.put("area", area);
		e.put("x", x);
		e.put("y", y);
		e.put("z", z);
		events.add(e);
	}
}
