package com.zoho.creator.jframework;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the JSON answers of the server.
 */
public class JSONParser {

	/**
	 * The notification payload: each key with its value as a string.
	 */
	public static HashMap<String, String> parseFornotificationMap(String json) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				toReturn.put(key, object.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
}
