/*
 * Sends a status text and a bitmap as one multipart/form-data POST with the caller's Authorization
 * header, and reports the HTTP outcome to a listener. asyncRequestUpload runs uploadBitmap on a
 * new thread. uploadBitmap writes a "status" part and a "media[]" part holding the bitmap as JPEG,
 * then reads the response body. The listener receives 0 and the body for HTTP 200, and -1 with the
 * error body, an exception message or a fixed text otherwise.
 */
package com.welberel.twitterhttp;

import android.graphics.Bitmap;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TalsaRenTwitterUploadBitmapFile {
private static final String TAG = "TalsaRenUploadBitmapFile";
	
	public static void asyncRequestUpload(String requestUrl, String head, String status, Bitmap bitmap, String fileName, TalsaRen.IRequestUploadListener requestListener) {
		// An empty URL is only logged, and the listener is never called for it.
		if (requestUrl.equals("")) {
			TalsaRenUtil.logd(TAG, "Async request url is empty.");
		} else {
			// The upload blocks on network I/O, so it runs on its own thread; the listener is
			// therefore called on that thread.
			new Thread() {
				public void run() {
					uploadBitmap(requestUrl, head, status, bitmap, fileName, requestListener);
				}
			}.start();
		}
	}
	
	/**
	 * 上传文件到服务器
	 * @param head 验证信息
	 * @param bitmap 需要上传的图片
	 * @return 返回响应的内容
	 */
	public static String uploadBitmap(String requestUrl, String head, String status,  Bitmap bitmap, String fileName, TalsaRen.IRequestUploadListener iRequestUploadListener){
		String result = null; // 返回服务器内容
		int resultType = -1;  // 返回类型
		TalsaRenLogUtil.i(TAG, "sendFile begin");
		    
	    // Separates the parts, so it must not occur inside the status text or image bytes; the
	    // same value goes into the Content-Type header below.
	    String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f"; // 边界标识
	    String PREFIX = "--";
	    String LINE_END = "\r\n";
	    String CONTENT_TYPE = "multipart/form-data";   // 内容类型
		// 100000 ms, i.e. 100 seconds, used for both connecting and reading.
		int TIME_OUT = 100000;
	    String CHARSET = "utf-8";
	   
	    HttpURLConnection conn = null;
	    try {
	        conn = (HttpURLConnection) new URL(requestUrl).openConnection();
	        conn.setReadTimeout(TIME_OUT);
	        conn.setConnectTimeout(TIME_OUT);
	        conn.setDoInput(true);  // 允许输入流
	        conn.setDoOutput(true); // 允许输出流
	        conn.setUseCaches(false); // 不允许使用缓存
	        conn.setRequestMethod("POST");  // 请求方式
	        conn.setRequestProperty("Charset", CHARSET);  // 设置编码
	        conn.setRequestProperty("connection", "keep-alive");
	        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + strBoundary);
	        conn.setRequestProperty("Authorization", head);
	        // With no bitmap nothing is written and the result becomes -1 with "bitmap file is
	        // null".
	        if(bitmap != null) {
	            /**
	             * 当文件不为空，把文件包装并且上传
	             */
	            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	            StringBuffer sbStatus = new StringBuffer(); 
	            sbStatus.append(PREFIX);
	            sbStatus.append(strBoundary);
	            sbStatus.append(LINE_END);
	            sbStatus.append("Content-Disposition: form-data; name=\"status\"" + LINE_END);
	            sbStatus.append(LINE_END);
	            sbStatus.append(status + LINE_END);
	            
	            // getBytes uses the platform default charset for the status text.
	            dos.write(sbStatus.toString().getBytes());
	            StringBuffer sb = new StringBuffer();
	            sb.append(PREFIX);
	            sb.append(strBoundary);
	            sb.append(LINE_END);
	            
	            /**
	             * 这里重点注意：
	             * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
	             * filename是文件的名字，包含后缀名的
	             */ 
	            sb.append("Content-Disposition: form-data; name=\"media[]\"; filename=\"" + fileName + "\"" + LINE_END);
	            sb.append("Content-Type: " + "application/octet-stream" + "; charset=utf-8" + LINE_END);
	            sb.append(LINE_END);
	            dos.write(sb.toString().getBytes());
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            // The quality-100 JPEG is built fully in memory, then streamed out in 1024-byte
	            // chunks.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	            InputStream is = new ByteArrayInputStream(baos.toByteArray());
	            byte[] bytes = new byte[1024];
	            int len = 0;
	            while((len = is.read(bytes)) != -1) {
	                dos.write(bytes, 0, len);
	            }
	            is.close();
	            dos.write(LINE_END.getBytes());
	            // The closing boundary has "--" on both sides, e.g. "--B--" plus CRLF, which ends
	            // the body.
	            byte[] end_data = (PREFIX + strBoundary + PREFIX + LINE_END).getBytes();
	            dos.write(end_data);
	            dos.flush();
	            dos.close();
	            
            	/**
                 * 获取响应码 200=成功
                 * 当响应成功，获取响应的流
                 */
            	int res = conn.getResponseCode(); 
            	Log.e(TAG, "response code:" + res);
            	// Only exactly 200 counts as success; any other code reads the error stream.
            	if(res == HttpURLConnection.HTTP_OK) {
            		Log.e(TAG, "request success"); 
            		resultType = 0;
            		result = read(conn.getInputStream()); 
            	} else {
            		Log.e(TAG, conn.getResponseMessage());
            		resultType = -1;
            		result = read(conn.getErrorStream()); 
            	}
            	Log.e(TAG, "result : " + result);
	        } else {
	        	resultType = -1;
	        	result = "bitmap file is null";
	            TalsaRenLogUtil.i(TAG, "file is NULL");
	        }
	    } catch (Exception e) {
	    	resultType = -1;
	    	result = e.getMessage();
	        e.printStackTrace();
	    } finally {
	    	if (conn != null) {
	    		conn.disconnect();
	    	}
	    }
	    
	    // Reached once on every path, after the connection is released.
	    iRequestUploadListener.onComplete(resultType, result);
		return result;
	}
	
	/**
	 * 读取服务器返回流中的内容
	 */
	private static String read(InputStream in) throws IOException {
	 // getErrorStream can return null, so a missing stream gives an empty string.
	 if(in == null) {
	   return "";
	 }  
	    StringBuilder sb = new StringBuilder();
	    BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);
	    // Lines are joined without separators, so a multi-line reply comes back as one line.
	    for (String line = r.readLine(); line != null; line = r.readLine()) {
	      sb.append(line);
	    }
	    in.close();
	    return sb.toString();
	}
}
