package com.torveza.sdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class TicketObject {
	public String android_id;
	public String imei;
	public String imsi;
    public String isp;
    public String country;
    public boolean roamingStatus;
    public String ispName;
    public String networkType;
    public String phoneType;
    public String phonenumber = "";
	public String packagename;
	public String action_page;
	public String Mac;
	public String SDKVersion = PublicStrings.VERSION;
	public int count;
	public String aid; // vendor_id
	public String gmsPlayIdentify;
    public String certificate;

    public String platformVersion;
    public String deviceName;
    public String screenSize;
    public String scale;

	@SuppressLint("NewApi")
	public TicketObject(Context context, String trackerName) {
		final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		try {
	    	action_page = trackerName;
	    } catch (Throwable ex) {
	    	action_page = "TorvezaDataNull";
	    }
	    
	    try {
	    	android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    } catch (Throwable ex) {
	    	android_id = "TorvezaDataNull";
	    }
		
	    try {
	    	packagename = context.getApplicationContext().getPackageName();
	    } catch (Throwable ex) {
	    	packagename = "TorvezaDataNull";
	    }		
	    
	    try {
	    	imei = telManager.getDeviceId();
		    imsi = telManager.getSubscriberId();
	    } catch (Throwable ex) {
	    	imei = "TorvezaDataNull";
	    	imsi = "TorvezaDataNull";
	    }

        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            Mac = wInfo.getMacAddress();
        } catch (Throwable ex) {
            Mac = "TorvezaDataNull";
        }

        try {
            roamingStatus = telManager.isNetworkRoaming();
        } catch (Throwable ex) {
            roamingStatus = false;
        }

        try {
            country = telManager.getNetworkCountryIso();
        } catch (Throwable ex) {
            country = "TorvezaDataNull";
        }

        try {
            isp = telManager.getNetworkOperator();
        } catch (Throwable ex) {
            isp = "TorvezaDataNull";
        }

        try {
            ispName = telManager.getNetworkOperatorName();
        } catch (Throwable ex) {
            ispName = "TorvezaDataNull";
        }

        try {
            String[] networkTypeArray = {
                    "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO 0", "EVDO A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO B", "LTE",
                    "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"
            };
            networkType = networkTypeArray[telManager.getNetworkType()];
        } catch (Throwable ex) {
            networkType = "TorvezaDataNull";
        }

        try {
            platformVersion = Build.VERSION.RELEASE;
        } catch (Throwable ex) {
            platformVersion = "TorvezaDataNull";
        }

        try {
            deviceName = Build.MODEL;
        } catch (Throwable ex) {
            deviceName = "TorvezaDataNull";
        }

        try {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                Point size = new Point();
                display.getRealSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;
                screenSize = String.format("%dx%d", screenWidth,screenHeight);
            }else{
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                screenSize = String.format("%dx%d", screenWidth,screenHeight);
            }

        } catch(NoSuchFieldError ex){
            screenSize = "TorvezaDataNull";
        } catch (Throwable ex) {
            screenSize = "TorvezaDataNull";
        }

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            scale = String.format("%.2f",displayMetrics.density);
        } catch (Throwable ex) {
            scale = "TorvezaDataNull";
        }
	}
	
	public void fetchGoogleAdvertisingID(Context context){
        gmsPlayIdentify = "0";
	    if (hasGooglePlayServicePackage()) {
		    try {
		    	Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		    	Method getAdvertisingInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
		    	Object advertisingInfo = getAdvertisingInfo.invoke(null, context);
		    	
		    	Method isLimitAdTrackingEnabled = advertisingInfo.getClass().getMethod("isLimitAdTrackingEnabled");
		    	Boolean limitAdTrackingEnabled = (Boolean)isLimitAdTrackingEnabled.invoke(advertisingInfo);
		    	
		    	if (limitAdTrackingEnabled) {
		    		PublicStrings.TorvezaLogcat("v", "User limited the Ad tracking of google play identify.");
		    		gmsPlayIdentify = "-9";
		    	} else {
                    Method getId = advertisingInfo.getClass().getMethod("getId");
                    gmsPlayIdentify = (String)getId.invoke(advertisingInfo);
		    	}

		    } catch (ClassNotFoundException e) {
                gmsPlayIdentify = "-2";
		    	PublicStrings.TorvezaLogcat("e", "This usually occurs to Google Play Services SDK is not included.", e);		    	
		    } catch (IllegalStateException e) {
                gmsPlayIdentify = "-3";
		    	PublicStrings.TorvezaLogcat("e", "A required meta-data tag in your app's AndroidManifest.xml does not exist.", e);
		    } catch (Exception e) {
                gmsPlayIdentify = "-99";
		    	PublicStrings.TorvezaLogcat("e", "Exception.", e);
		    } 
		} else {
            gmsPlayIdentify = "-1";
		    PublicStrings.TorvezaLogcat("v", "Your app isn't installed Google Play Services or installed incorrectly.");
		}
	}
	
	private boolean hasGooglePlayServicePackage() {
	    try {
	    	@SuppressWarnings("unused")
			Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
	      	return true;
	    } catch (ClassNotFoundException e) {
	      	return false;
		}
	}
	
}
