package com.belrerel.wendys.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sometimes CategoryItem will return an array, and sometimes an object. Below are helpers to aid in dealing with this.
 *
 */
public class JSONCategoryItemUtilities {

	/**
	 * Returns null when CategoryItem is neither an object nor an array; a missing CategoryItem key
	 * throws instead.
	 */
	public static Boolean isObject(String jsonString) throws JSONException {
		Boolean res = null; // unknown

		JSONObject jsonObject = new JSONObject(jsonString);

		// Read CategoryItem JSONElement
		Object jsonElement = jsonObject.get("CategoryItem");

		if (jsonElement instanceof JSONObject) {
			res = true;
		} else if (jsonElement instanceof JSONArray) {
			res = false;
		}
		return res;
	}

	public static boolean isArray(String jsonString) throws JSONException {
		// True whenever the element is not an object, including the null case.
		return (isObject(jsonString) != Boolean.TRUE);
	}
}
