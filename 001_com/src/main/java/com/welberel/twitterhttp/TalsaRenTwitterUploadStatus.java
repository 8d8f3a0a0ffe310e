/*
 * Posts a status text as a form-encoded POST with the caller's Authorization header and passes the
 * HTTP result to a listener. asyncRequestTwitterShare runs postTwitterStatus on a new thread and
 * turns any exception that escapes it into a -1 callback. postTwitterStatus writes the body and
 * reads the response or error stream. It reports 0 for HTTP 200 with a non-empty body and -1
 * otherwise.
 */
package com.welberel.twitterhttp;

import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class TalsaRenTwitterUploadStatus {
	
	private static final String TAG = "TalsaRenUploadStatus";
	
	public static void asyncRequestTwitterShare(final String requestUrl, final String head, final String shareText, final TalsaRen.IRequestUploadListener requestListener) {
		// An empty URL is only logged; the listener is not called.
		if (requestUrl.equals("")) {
			TalsaRenUtil.logd(TAG, "Async request url is empty.");
		} else {
			new Thread() {
				public void run() {
					try {
						postTwitterStatus(requestUrl, head, shareText, requestListener);
					} catch (FileNotFoundException ex) {
						TalsaRenUtil.logd(TAG, "onFileNotFoundException:"+ex.getMessage());
						requestListener.onComplete(-1, ex.getMessage());
					} catch (MalformedURLException ex) {
						TalsaRenUtil.logd(TAG, "MalformedURLException:"+ex.getMessage());
						requestListener.onComplete(-1, ex.getMessage());
					} catch (IOException ex) {
						TalsaRenUtil.logd(TAG, "IOException:"+ex.getMessage());
						requestListener.onComplete(-1, ex.getMessage());
					}
				}
			}.start();
		}
	}
	
	public static String postTwitterStatus(final String url, final String headString, final String shareText, final TalsaRen.IRequestUploadListener requestUploadListener) throws MalformedURLException, IOException {
		TalsaRenUtil.logd(TAG, "POST URL: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// The text is URL-encoded as UTF-8, e.g. "hi there" becomes "status=hi+there";
		// Content-Length uses the byte count of that body.
		byte[] entity = ("status=" + URLEncoder.encode(shareText, "utf-8")).getBytes();
		conn.setRequestMethod("POST"); 
		conn.setRequestProperty("Authorization", headString);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"); 
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		conn.setRequestProperty("Accept-Charset","UTF-8");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();
		OutputStream os = new BufferedOutputStream(conn.getOutputStream());
        os.write(entity);
        os.flush();
        os.close();
        
        int resultType = -1;
        String result = "";
		try {
			// always check HTTP response code first
		    int responseCode = conn.getResponseCode(); 
		    Log.e(TAG, "response code:" + responseCode); 
		    if (responseCode == HttpURLConnection.HTTP_OK) {
		    	resultType = 0;
	    		result = read(conn.getInputStream()); 
		    } else {
		    	resultType = -1;
	    		result = read(conn.getErrorStream()); 
		    }
		    
	    	
		} catch (FileNotFoundException ex) {
    		Log.i(TAG, "FileNotFoundException connection responseMessage="+conn.getResponseMessage());
		    resultType = -1;
    		result = read(conn.getErrorStream());
		} catch (IOException ex) {
			resultType = -1;
    		Log.i(TAG, "IOException connection responseMessage="+conn.getResponseMessage());
    		result = read(conn.getErrorStream());
		}
		conn.disconnect();

        // An empty body is reported as -1 "Network error", even after a 200.
        if (result.equals("") || result == null) {
        	resultType = -1;
        	result = "Network error";
        }
        
        TalsaRenUtil.logd(TAG, ":Response:" + result);
        
        requestUploadListener.onComplete(resultType, result);
        
        return result;
	}
	
	/**
	 * 读取服务器返回流中的内容
	 */
	private static String read(InputStream in) throws IOException {
		if(in == null)
			return "";
	    StringBuilder sb = new StringBuilder();
	    BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);
	    // Lines are joined with no separator, so line breaks in the reply are dropped.
	    for (String line = r.readLine(); line != null; line = r.readLine()) {
	      sb.append(line);
	    }
	    in.close();
	    return sb.toString();
	}
}
