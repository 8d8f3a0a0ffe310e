package com.tools.libproject.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game's JSON object text; values come out as strings, "" when absent or unreadable.
 */
public class JJJson {

	private JSONObject json;

	public JJJson(String text)
	{
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
			json = new JSONObject();
		}
	}

	public String JsonString(String key)
	{
		return json.optString(key);
	}
}
