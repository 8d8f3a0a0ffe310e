/*
 * Compresses a bitmap, POSTs it as a single multipart part and returns the server's body.
 * asyncRequestUpload runs upload on a new thread and turns any exception into a JSON reply with
 * code -2. It then posts the result to the main looper for the listener.
 */
package com.talsaren.android.webview.personcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Uploads an image as multipart/form-data (field "file") and hands the server's reply to the listener
public class TalsaRenUploadBitmapFile {

	private static final String TAG = "TalsaRenUploadBitmapFile";
	private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	// Uploads off the UI thread; onComplete runs on the UI thread with the reply, or an error reply with a non-zero code
	public static void asyncRequestUpload(Context context, final String requestUrl, final Bitmap bitmap,
			final String fileName, final TalsaRen.IRequestUploadFbListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					response = upload(requestUrl, bitmap, fileName);
				} catch (Exception e) {
					TalsaRenLogUtil.i(TAG, "upload failed: " + e);
					// JSONObject.quote escapes the exception text so the error reply stays valid
					// JSON.
					response = "{\"code\":-2,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
				}
				final String result = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The listener is called unconditionally, so it must be non-null.
						listener.onComplete(result);
					}
				});
			}
		}.start();
	}

	private static String upload(String requestUrl, Bitmap bitmap, String fileName) throws Exception {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// The format follows the name: "avatar.PNG" gives PNG and image/png, while any other name,
		// or null, gives JPEG at quality 100.
		boolean png = fileName != null && fileName.toLowerCase().endsWith(".png");
		bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, image);
		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Opening the output stream connects, so every request setting above must come before it.
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + (png ? "image/png" : "image/jpeg") + "\r\n\r\n").getBytes("UTF-8"));
		image.writeTo(dos);
		dos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		dos.close();
		// Reading the input stream throws for an error status, and asyncRequestUpload turns that
		// into the -2 reply.
		return TalsaRenUtil.read(conn.getInputStream());
	}
}
