/*
 * Orders JSON objects ascending by their integer orden field, treating a missing or non-numeric
 * value as 0, with equal values comparing as 0.
 */
package com.fennenex.libftbads;

import java.util.Comparator;

import org.json.JSONObject;

public class OrderComparator implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		int result = 0;
		int order1 = lhs.optInt("orden", 0);
		int order2 = rhs.optInt("orden", 0);
		if (order1 < order2) {
			result = -1;
		} else if (order1 > order2) {
			result = 1;
		}
		return result;
	}
}
