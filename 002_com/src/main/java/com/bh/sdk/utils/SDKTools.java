package com.bh.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bh.sdk.SDKConfigData;

/**
 * App facts the channel SDK passes to TalsaRen.
 */
public class SDKTools {

	/** The app's versionName, or "" when the package can't be read. */
	public static String GetVersionName(Context c)
	{
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The channel (CPS) id, key CPSID of the union config. */
	public static String GetCPSID(Context c)
	{
		return new SDKConfigData(c).getString("CPSID");
	}
}
