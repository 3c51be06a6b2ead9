/*
 * Wraps one JSON value at a time and returns a new wrapper at every step, so a chain of reads
 * never touches null and never throws. Reads go through the org.json opt methods, which give null
 * or the caller's default instead of failing. The to... methods then turn the last wrapped value
 * into the wanted type. No wrapper is changed after it is made, and none shares state with
 * another.
 */
package com.fennenex.lib.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe, chainable reader over a JSON reply, e.g.
 * Data.getInstance(json).getJSONObject("datos").getJSONArray("lista").getJSONObject(0).getInt("id", -1).toInt().
 * Every step wraps the value it reads; when a key or index is missing, or the value is not of
 * the kind asked for, the chain goes on with an empty value, so the end of the chain gives the
 * default instead of failing: an empty JSONObject / JSONArray, "" for strings and 0 for ints,
 * or the default the caller passes.
 */
public class Data {
	
	/**
	 * The wrapped value is a JSONObject, a JSONArray, a String, an Integer, or null when a step
	 * found nothing. Each reader checks its kind with instanceof before using it.
	 */
	private final Object value;
	
	private Data(Object value) {
		this.value = value;
	}
	
	public static Data getInstance(JSONObject json) {
		return new Data(json);
	}
	
	public static Data getInstance(JSONArray json) {
		return new Data(json);
	}
	
	/** Object under key; missing or not an object gives an empty object at the end. */
	public Data getJSONObject(String key) {
		if (value instanceof JSONObject) return new Data(((JSONObject) value).optJSONObject(key));
		return new Data(null);
	}
	
	/** Object at position index of an array; missing or not an object gives an empty object. */
	public Data getJSONObject(int index) {
		if (value instanceof JSONArray) return new Data(((JSONArray) value).optJSONObject(index));
		return new Data(null);
	}
	
	/** Array under key; missing or not an array gives an empty array at the end. */
	public Data getJSONArray(String key) {
		if (value instanceof JSONObject) return new Data(((JSONObject) value).optJSONArray(key));
		return new Data(null);
	}
	
	/** Text under key (numbers and booleans as text); "" when missing. */
	public Data getString(String key) {
		return getString(key, "");
	}
	
	/** Text under key (numbers and booleans as text); the given default itself when missing. */
	public Data getString(String key, String defaultValue) {
		// Once the chain holds anything but an object, such as an array or the null left by a
		// failed step, the default is wrapped directly.
		if (value instanceof JSONObject) return new Data(((JSONObject) value).optString(key, defaultValue));
		return new Data(defaultValue);
	}
	
	/** Int under key (numeric text is parsed); 0 when missing or not a number. */
	public Data getInt(String key) {
		return getInt(key, 0);
	}
	
	/** Int under key (numeric text is parsed); the given default when missing or not a number. */
	public Data getInt(String key, int defaultValue) {
		if (value instanceof JSONObject) return new Data(((JSONObject) value).optInt(key, defaultValue));
		return new Data(defaultValue);
	}
	
	public int toInt() {
		// Only a value read by getInt is a Number here. Text from getString gives 0, so
		// getString("n").toInt() on {"n":"5"} returns 0, not 5.
		if (value instanceof Number) return ((Number) value).intValue();
		return 0;
	}
	
	public JSONObject toJSONObject() {
		// The wrapped object itself is returned, not a copy, so changes made to it show in the
		// reply it was read from.
		if (value instanceof JSONObject) return (JSONObject) value;
		return new JSONObject();
	}
	
	public JSONArray toJSONArray() {
		if (value instanceof JSONArray) return (JSONArray) value;
		return new JSONArray();
	}
	
	/**
	 * The text read by getString (the very same String object); "" for an empty value.
	 */
	@Override
	public String toString() {
		if (value == null) return "";
		return value.toString();
	}
}
