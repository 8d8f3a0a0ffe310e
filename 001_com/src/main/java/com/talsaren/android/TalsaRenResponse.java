package com.talsaren.android;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK server's reply {"code":0,"message":"…","data":{…}}. An unreadable reply gives code -1;
 * data is the JSON text of "data", "" when it is [] or absent.
 */
public class TalsaRenResponse {

	private int code = -1;
	private String message = "";
	private String data = "";

	public TalsaRenResponse(String resp) {
		try {
			JSONObject json = new JSONObject(resp);
			code = json.optInt("code", -1);
			message = json.optString("message");
			Object d = json.opt("data");
			if (d instanceof String) {
				data = (String) d;
			} else if (d instanceof JSONObject || (d instanceof JSONArray && ((JSONArray) d).length() > 0)) {
				data = d.toString();
			}
		} catch (Exception e) {
			message = "unreadable reply: " + resp;
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
