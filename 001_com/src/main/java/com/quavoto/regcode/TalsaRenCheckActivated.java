package com.quavoto.regcode;

import org.json.JSONObject;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

/**
 * Activation check after login: an account whose login data is not marked activated ("1")
 * must enter an activation code.
 */
public class TalsaRenCheckActivated {

	public static void TalsaRenCheckActivated(String loginAuthData) {
		String activated = "";
		try {
			activated = new JSONObject(loginAuthData).optString("activated");
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		if (!"1".equals(activated)) {
			TalsaRenCheckRegCode.show(TalsaRen.LM_ctx);
		}
	}
}
