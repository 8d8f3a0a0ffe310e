package com.welberel.https;

import android.util.Log;

import com.talsaren.android.TalsaRenUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain POST over HTTPS (or HTTP) that returns the reply body.
 */
public class TalsaRenHttpsUtil {
	private static final String TAG = "TalsaRenHttpsUtil";

	/** POSTs data to url and returns the body; "" when nothing could be read, never null. */
	public static String HttpsPost(String url, String data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			byte[] body = (data == null ? "" : data).getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			return in == null ? "" : TalsaRenUtil.read(in);
		} catch (IOException e) {
			Log.e(TAG, "HttpsPost " + url + ": " + e);
			return "";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
