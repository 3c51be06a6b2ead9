/*
 * Keeps one process-wide map from layout resource id to a small view id. Ids are handed out as 1,
 * 2, 3 and so on, in the order layouts are first asked for.
 */
package com.fennenex.lib.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out view ids for views built from a layout resource. Each layout gets its own id, always
 * the same one for the same layout, taken from the range 1..0x00FFFFFF that aapt never uses for
 * resource ids, so it cannot clash with any R.id of the layout the view is added to. A layer
 * given such an id can later be found or removed by asking for the id of its layout again.
 */
public class LayoutIds {
	
	private static LayoutIds instance;
	
	/** layout resource id -> view id given to it */
	private final Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	private int nextId = 1;
	
	private LayoutIds() {
	}
	
	public static LayoutIds getInstance() {
		if (instance == null) instance = new LayoutIds();
		return instance;
	}
	
	/**
	 * @param layoutId layout resource id (R.layout.*)
	 * @return the positive view id kept for that layout
	 */
	public synchronized int getSafeLayoutId(int layoutId) {
		// A layout asked for again gets the id stored the first time. The synchronized method
		// keeps the map and the counter consistent across threads.
		Integer id = ids.get(layoutId);
		if (id == null) {
			id = nextId++;
			ids.put(layoutId, id);
		}
		return id;
	}
}
