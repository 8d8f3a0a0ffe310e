package com.lemonrsa;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket envelope: the request is one field "ticket" = {"uid":…,"params":{…}}; the reply's
 * ticket_sign is md5(cert + ticket_sdata text + code + msg).
 */
public class TalsaRenTicket {

	public static String cert = "TalsaRenTicketCert";
	private String uid;
	private Bundle params;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject p = new JSONObject();
			if (params != null) {
				for (String key : params.keySet()) {
					Object value = params.get(key);
					p.put(key, value == null ? "" : String.valueOf(value));
				}
			}
			if (uid != null) {
				json.put("uid", uid);
			}
			json.put("params", p);
		} catch (JSONException e) {
			// keys are never null, so put cannot fail
		}
		return json.toString();
	}

	// The value of "ticket_sdata" exactly as written in raw (an object or array), for the signature
	public static String extractTicketSdata(String raw) throws JSONException {
		int i = raw.indexOf("\"ticket_sdata\"");
		if (i < 0) {
			throw new JSONException("no ticket_sdata");
		}
		i = raw.indexOf(':', i + 14) + 1;
		while (Character.isWhitespace(raw.charAt(i))) {
			i++;
		}
		int start = i, depth = 0;
		boolean inString = false;
		for (; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if ((c == '}' || c == ']') && --depth == 0) {
				return raw.substring(start, i + 1);
			}
		}
		throw new JSONException("ticket_sdata is not an object");
	}
}
