package com.torveza.sdk.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class PublicStrings {
	
	public static final String PRE_URL = "http://api.tracker-service.example/sdk/";
	public static final String PRE_URL_STAGE = "http://stageapi.tracker-service.example/sdk/";
	
	public static final String VERSION = "1.5.0";
	
	public static final String SDK_OPEN = PRE_URL + VERSION + "/SDKOpenAndroid";
	public static final String SDK_OPEN_STAGE = PRE_URL_STAGE + VERSION + "/SDKOpenAndroid";
	
	public static final String WEB_SDK_OPEN = PRE_URL + VERSION + "/WebSDKOpenAndroid";
	public static final String WEB_SDK_OPEN_STAGE = PRE_URL_STAGE + VERSION + "/WebSDKOpenAndroid";
    
    public static final String SDK_NONEREFERRER_OPEN = PRE_URL + VERSION + "/WebSDKOpenAndroid_fp";
    public static final String SDK_NONEREFERRER_OPEN_STAGE = PRE_URL_STAGE + VERSION + "/WebSDKOpenAndroid_fp";
	
	public static final String TAG = "Torveza"+ VERSION;
	
	public static final String SERVER_COLUMN_DEVICE_ID = "device_id";
	public static final String SERVER_COLUMN_IMEI = "IMEI";
	public static final String SERVER_COLUMN_IMSI = "IMSI";
	public static final String SERVER_COLUMN_MAC = "MAC";
	public static final String SERVER_COLUMN_PHONENO = "phonenumber";
	public static final String SERVER_COLUMN_ISP = "isp";

	public static final String SERVER_COLUMN_ANDROID_ID = "aid";
	public static final String SERVER_COLUMN_PACKAGE_NAME = "packagename";
	public static final String SERVER_COLUMN_ACTION_PAGE = "action_page";
	public static final String SERVER_COLUMN_COUNT = "count";
	public static final String SERVER_COLUMN_SDK_VERSION = "SDKVersion";
	
	public static final String SERVER_COLUMN_PLATFORM_VERSION = "platformVersion";
	public static final String SERVER_COLUMN_DEVICE_NAME = "deviceName";
	public static final String SERVER_COLUMN_SCREEN_SIZE = "screenSize";
	public static final String SERVER_COLUMN_SCALE = "scale";
	public static final String SERVER_COLUMN_GMSAID = "GMSAID";
    public static final String SERVER_COLUMN_CERTIFICATE_KEY = "Certified_Key";

	public static final boolean IS_STAGE = false;
	public static final boolean IS_LOG = false;

	public static int TorvezaLogcat(String type, String message){
		if( type.equals("e")){
			return Log.e(PublicStrings.TAG, message);
		} else if (type.equals("v")){
			return Log.v(PublicStrings.TAG, message);
		} else {
			return 0;
		}
	}
	
	public static int TorvezaLogcat(String type, String message, Throwable tr){
		if( type.equals("e")){
			return Log.e(PublicStrings.TAG, message, tr);
		} else if (type.equals("v")){
			return Log.v(PublicStrings.TAG, message);
		} else {
			return 0;
		}
	}
	
	/**
	 * check network, if network is reachable, return true; otherwise, return false.<br>
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting())
	    	return true;
	    Log.d(PublicStrings.TAG, "Internet connection is unavailable.");
	    return false;
	}
	
	/**
	 * check device, if it looks like an emulator, return true; otherwise, return false.<br>
	 *
	 * @return boolean
	 */
	public static boolean isSimulator() {
	    // Check if the device is simulator
		if ("google_sdk".equals(Build.PRODUCT)
				|| "sdk".equals(Build.PRODUCT)
		        || "sdk_x86".equals(Build.PRODUCT)
		        || "vbox86p".equals(Build.PRODUCT)
				|| Build.FINGERPRINT.startsWith("generic")) {
			Log.d(PublicStrings.TAG, "The device is detected as simulator.");
			return true;
		}
		return false;
	}

}
