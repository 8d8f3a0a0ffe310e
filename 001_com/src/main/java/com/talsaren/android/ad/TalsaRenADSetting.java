package com.talsaren.android.ad;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.sdk.adjust.Adjust;
import com.sdk.adjust.AdjustConfig;
import com.talsaren.android.TalsaRen;

// Starts the ad SDKs the server configures and reports a login to the ad tracking endpoint
public class TalsaRenADSetting {

	private static final String ActionNameLogin = "4"; // after "1" open, "2" device and "3" username register

	/**
	 * Runs before the agreement and before the server URLs are set, so it reports nothing: the open
	 * action is reported by initGet_adsTrack, which also starts the SDKs the config names (adStart).
	 */
	public static void adInit(Context context) {
	}

	// called on worker threads after a login
	public static void adLogin(Context context) {
		AppsFlyerLib.sendTrackingWithEvent(context, "af_login", "");
		TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID, ActionNameLogin);
	}

	/**
	 * Starts the SDKs the server configured (main thread). The Activity is already past
	 * onStart/onResume, so their lifecycle entry is replayed through TalsaRen's handlers.
	 */
	static void adStart(Context context, String chartboostAppId, String chartboostAppSignature, String adjustAppToken,
			String adjustEnvironment) {
		if (chartboostAppId != null && chartboostAppSignature != null && context instanceof Activity) {
			Chartboost.startWithAppId((Activity) context, chartboostAppId, chartboostAppSignature);
			Chartboost.onCreate((Activity) context);
			if (TalsaRen.TalsaRenHandlerStart != null) {
				TalsaRen.TalsaRenHandlerStart.sendEmptyMessage(103);
			}
			if (TalsaRen.TalsaRenHandlerResume != null) {
				TalsaRen.TalsaRenHandlerResume.sendEmptyMessage(112);
			}
		}
		if (adjustAppToken != null && adjustEnvironment != null) {
			Adjust.onCreate(new AdjustConfig(context, adjustAppToken, adjustEnvironment));
			TalsaRenAdstrack.AdjustAppToken = adjustAppToken;
			TalsaRenAdstrack.AdjustEnvironment = adjustEnvironment;
			if (TalsaRen.TalsaRenHandlerResume != null) {
				TalsaRen.TalsaRenHandlerResume.sendEmptyMessage(114);
			} else {
				TalsaRenAdstrack.adjust_resume = 1; // the next lemonSDKonResume resumes Adjust
			}
		}
		if (TalsaRenAdstrack.AdId_fb != null && TalsaRen.TalsaRenHandlerResume != null) {
			TalsaRen.TalsaRenHandlerResume.sendEmptyMessage(106);
		}
	}
}
