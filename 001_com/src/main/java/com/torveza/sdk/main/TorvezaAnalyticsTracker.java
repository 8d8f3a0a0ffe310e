package com.torveza.sdk.main;

import android.content.Context;

import com.torveza.sdk.data.DataManager;

/**
 * Entry point for the install-referrer tracker: hands vendor and tracker to DataManager.
 */
public class TorvezaAnalyticsTracker {
	private static TorvezaAnalyticsTracker instance;
	private final Context mContext;

	private TorvezaAnalyticsTracker(Context context) {
		mContext = context;
	}

	public static synchronized TorvezaAnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new TorvezaAnalyticsTracker(context.getApplicationContext());
		}
		return instance;
	}

	/** Set before setReceiver: the receiver upload reads them. */
	public void setReceiverVendorId(String vendorId, String certificate) {
		DataManager.getInstance(mContext).setReceiverVendorId(vendorId, certificate);
	}

	/** Starts the receiver upload once (DataManager keeps the count). */
	public void setReceiver(String trackerName) {
		DataManager.getInstance(mContext).setTracker(trackerName, DataManager.Type.RECEIVER);
	}
}
