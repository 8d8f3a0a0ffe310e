/*
 * Handles the install-referrer broadcast only once, using a count kept by DataManager, and splits
 * the referrer extra into utm values. When the source is "otiga" and both term and content are
 * present, it hands them to the TorvezaAnalyticsTracker singleton. It then passes the same intent
 * to every other receiver in this package that is registered for that action, creating each one by
 * reflection.
 */
package com.torveza.sdk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.torveza.sdk.data.DataManager;
import com.torveza.sdk.data.PublicStrings;

import java.util.List;

public class TorvezaReceiver extends BroadcastReceiver {
	public final static String Tag = "Torveza1.5.0";
	private String Campaign_Source;
	private String Campaign_Medium;
	private String Campaign_Term;
	private String Campaign_Content;
	private String Campaign_Name;
	
@Override
public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action != null && TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
    	int currentcount = DataManager.getCountByKey(DataManager.keyReceiverBroadcastCount, context);
    	// Only the first broadcast gets past this check. The count goes up before parsing, so even
    	// a failed parse uses up that one run, and later broadcasts skip both the tracker step and
    	// the forwarding.
    	if (currentcount != 0) {
    		return;
    	}else{
    		DataManager.addCountByKey(DataManager.keyReceiverBroadcastCount, context);
    	}
		try {
			String referrer = intent.getStringExtra("referrer");
			PublicStrings.TorvezaLogcat("v", "Receive referrer : " + referrer);
			// A missing referrer throws here and is caught below. That leaves the fields null, so
			// the tracker step is skipped. For example,
			// "utm_source=otiga&utm_term=a&utm_content=b" gives source otiga, term a and content
			// b. Values are not URL-decoded, and other keys are ignored.
			String[] args = referrer.split("&");
			for (String param : args) {
			    if (param.startsWith("utm_source=")) {
			        Campaign_Source = param.substring("utm_source=".length());
			        PublicStrings.TorvezaLogcat("v",
			        		"utm_source=" + Campaign_Source);
			    } else if(param.startsWith("utm_term=")) {
			    	Campaign_Term = param.substring("utm_term=".length());
			    	PublicStrings.TorvezaLogcat("v", "utm_term=" + Campaign_Term);
			    } else if(param.startsWith("utm_content=")) {
			    	Campaign_Content = param.substring("utm_content=".length());
			    	PublicStrings.TorvezaLogcat("v", "utm_content=" + Campaign_Content);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//if action = referrer and otiga info is set -> send data
		if (Campaign_Source != null && Campaign_Source.equals("otiga")
				&& Campaign_Content != null && Campaign_Term != null) {
			// Term is passed first and content second.
			TorvezaAnalyticsTracker.getInstance(context).setReceiverVendorId(Campaign_Term, Campaign_Content);
			TorvezaAnalyticsTracker.getInstance(context).setReceiver("TorvezaReceiver");				
		}
        
    	
	    // forward the referrer broadcast to the app's other receivers
	    try {
	        PackageManager packageManager = context.getPackageManager();
	        List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(new Intent(
	                "com.android.vending.INSTALL_REFERRER"), 0);
	        for (ResolveInfo info : resolveInfos) {
	            ActivityInfo activityInfo = info.activityInfo;
	            if (activityInfo.packageName.equals(context.getPackageName())) {
	                if (TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
	                    // Skipping this class's own name keeps the receiver from calling itself
	                    // over and over.
	                    if (!getClass().getName().equals(activityInfo.name)) {
	                        BroadcastReceiver receiver = null;
	                        try {
	                            // A receiver that can't be created or that throws is logged, and
	                            // the loop moves on to the next one.
	                            receiver = (BroadcastReceiver) Class.forName(activityInfo.name).newInstance();
	                            receiver.onReceive(context, intent);
							} catch (Throwable e) {
								PublicStrings.TorvezaLogcat("e", "failed to broadcast receivers." + e);
							}
	                    }
	                }
	            }
	        }
	    } catch (Throwable e) {
	    	PublicStrings.TorvezaLogcat("e", "unexcepted error" + e);
	    }
    }
}
}
