/*
 * Concatenates two JSON arrays into a new one.
 */
package com.calvevo.etcast.utils;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonUtils {

	/**
	 * A new array holding the elements of first, then those of second.
	 */
	public static JSONArray mergeArrays(JSONArray first, JSONArray second) throws JSONException {
		JSONArray merged = new JSONArray();
		for (int i = 0; i < first.length(); i++) {
			// The element objects are put as they are, so a nested object changed later shows in
			// both the source and the merged array.
			merged.put(first.get(i));
		}
		for (int i = 0; i < second.length(); i++) {
			merged.put(second.get(i));
		}
		return merged;
	}
}
