/*
 * Static helpers for the tracker. They send a goal report as an HTTP GET, keep the advertising id
 * in its own preferences file, read the device id when permission allows, and hash strings to MD5
 * hex. The upload task calls getAdId first, then convertToMD5ID as a fallback, then getImei and
 * reportToServer; putAdId is called by the ad-id task.
 */
package com.ixvinix.pt.adp.tracker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ixvinix.pt.adp.tracker.Tracker;
import com.ixvinix.pt.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

public class Utility {
    /** The tracking server, a setting (tests point it at this machine). */
    public static String TRACK_HOST = "https://track.adtracker.example";

    public static int reportToServer(String applicationId, String goal, List parameters, String androidId, String imei, String packageName) throws IOException {
        int returnCode = 0;
        // MessageFormat inserts each argument in order, and a null argument appears as the text
        // null.
        String urlStr = MessageFormat.format(TRACK_HOST + "/rtracker/g/b?pid={0}&gname={1}&s={2}&im={3}&pk={4}&v={5}",
                applicationId, goal, androidId, imei, packageName, Tracker.SDK_VERSION);

        //增加多個附加參數 ex : p1=value1&p2=value2...
        if((parameters != null) && (parameters.size() > 0 )) {
            Iterator it = parameters.iterator();
            StringBuffer newParametersPart = new StringBuffer();
            // Numbering starts at 1: the list ["a","b"] becomes p1=a&p2=b, which is then appended
            // after an & separator.
            int count = 1;
            while(it.hasNext()) {
                // A non-String element throws ClassCastException here.
                newParametersPart.append("p").append(count).append("=").append((String)it.next()).append("&");
                count++;
            }

            String newParametersPartStr = newParametersPart.toString();
            // The loop adds & after every element, so the last one is trimmed.
            if(newParametersPartStr.endsWith("&")) {
                newParametersPartStr = newParametersPartStr.substring(0, newParametersPartStr.length() - 1);
            }

            Logger.debug("Utility", "new parameters part : " + newParametersPartStr);
            urlStr = urlStr + "&" + newParametersPartStr;
        }

        Logger.debug("Utility", "urlStr : " + urlStr);
        HttpURLConnection connection = (HttpURLConnection)(new URL(urlStr)).openConnection();
        // The timeouts are in milliseconds (4.5 s to connect, 6 s to read); expiry surfaces as an
        // IOException to the caller.
        connection.setConnectTimeout(4500);
        connection.setReadTimeout(6000);
        // getResponseCode sends the request; the body is never read, and -1 comes back if the
        // reply is not valid HTTP.
        returnCode = connection.getResponseCode();
        connection.disconnect();
        Logger.debug("Utility", "returnCode : " + returnCode);
        return returnCode;
    }
	
	public static void putAdId(Context context, String adId) {
		// This file is separate from the tracker's counter file, so clearing one does not affect
		// the other.
		SharedPreferences pre = context.getSharedPreferences("_actracking", context.MODE_PRIVATE);
		pre.edit().putString("_adid", adId).commit();
	}
	
	public static String getAdId(Context context) {
		Logger.debug("Utility", "getAdId invoked!!");
		SharedPreferences pre = context.getSharedPreferences("_actracking", context.MODE_PRIVATE);
		// The empty default means no id is stored yet, and the caller treats it as missing.
		return pre.getString("_adid", "");
	}
	
	/**
	 * Returns "" without READ_PHONE_STATE or on any exception; a null from getDeviceId is passed
	 * through.
	 */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if( context.checkCallingOrSelfPermission( android.Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
				return "";
			} else {
				return telephonyManager.getDeviceId();	
			}
		} catch( Exception e ) {
			return "";
		}
	}
	
	/** 產生 MD5 辨識碼
	 * @param  id : 被轉產生MD5的字串 
	 * @return String : 產生後之MD5字串
	 * */
	public static String convertToMD5ID( String id ) {
		String MD5ID = "";
		
		// A null id gives "", so the caller sends an empty identifier.
		if(id == null)
			return "";
			
		try {
			MessageDigest mdAlgorithm = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			mdAlgorithm.update(id.getBytes());
			byte[] digest = mdAlgorithm.digest();

			for( int i = 0; i < digest.length; i++ )
				MD5ID += Integer.toHexString( ( digest[i] & 0xFF ) | 0x100 ).toLowerCase().substring( 1, 3 );
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Logger.error("MD5", e.getMessage());
			return "";
		}
		return MD5ID;
	}
	

}
