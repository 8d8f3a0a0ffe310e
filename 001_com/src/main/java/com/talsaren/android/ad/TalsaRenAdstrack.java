package com.talsaren.android.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.unionconfig.TalsaRenUnionConfig;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Ad tracking and the SDK config the server sends with it (data of ADS_TRACK_URL). A key the
 * server does not send leaves its field null, so callers fall back to the stored union config.
 */
public class TalsaRenAdstrack {

	private static final String TAG = "TalsaRenAdstrack";

	public static int adjust_resume = 0;      // Adjust started and resumed
	public static String AdjustAppToken;       // set only once Adjust is started
	public static String AdjustEnvironment;
	public static String AdId_fb;              // facebook ad/app-events id
	public static String DorlaTroEventID;      // decimal event id of role creation
	public static String AppId_fb;             // facebook login
	public static String APPSecret_fb;
	public static String callbackurl_fb;
	public static String oauthConsumerKey_twitter;
	public static String oauthConsumerSecret_twitter;
	public static String oauthCallback_twitter;
	public static String googleClientId;
	public static String googleApiKey;
	public static String google_play_key;
	public static String purchase_type = "";   // "iap" Google Play, else web; "" not configured
	public static int LemonRsaORNot = 0;       // 1 = RSA ticket requests
	public static String game_facebook_url;
	public static String game_home_url;

	// Reports actionName and loads the config; callbackListener gets exactly one call, on the main thread
	public static void initGet_adsTrack(final Context context, final String gameId, final String unionId,
			final String actionName, final TalsaRen.IInitCallbackListener callbackListener) {
		new Thread() {
			@Override
			public void run() {
				int code;
				String message;
				JSONObject config = null;
				try {
					TalsaRenResponse resp = new TalsaRenResponse(TalsaRenUtil.openUrl(TalsaRenURLMessage.ADS_TRACK_URL,
							"POST", trackParams(context, gameId, unionId, actionName), ""));
					code = resp.getCode();
					message = resp.getMessage();
					if (code == 0) {
						config = resp.getData().length() == 0 ? new JSONObject() : new JSONObject(resp.getData());
						readConfig(config);
					}
				} catch (FileNotFoundException e) {
					code = -3;
					message = e.getMessage();
				} catch (MalformedURLException e) {
					code = -4;
					message = e.getMessage();
				} catch (IOException e) {
					code = -2;
					message = e.getMessage();
				} catch (Exception e) {
					code = -1;
					message = "unusable config: " + e.getMessage();
				}
				TalsaRenLogUtil.i(TAG, "adstrack init: " + code + " " + message);
				final int c = code;
				final String m = message;
				final JSONObject conf = code == 0 ? config : null;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (conf != null) {
							try {
								TalsaRenADSetting.adStart(context, value(conf, "chartboost_app_id"), value(conf, "chartboost_app_signature"),
										value(conf, "adjust_app_token"), value(conf, "adjust_environment"));
							} catch (Exception e) {
								TalsaRenExceptionUtil.handle(e);
							}
						}
						callbackListener.onComplete(c, m);
					}
				});
			}
		}.start();
	}

	// Reports actionName ("2" device register, "3" register); no callback, never throws
	public static void get_adsTrack(final Context context, final String gameId, final String unionId, final String actionName) {
		new Thread() {
			@Override
			public void run() {
				try {
					TalsaRenUtil.openUrl(TalsaRenURLMessage.ADS_TRACK_URL, "POST", trackParams(context, gameId, unionId, actionName), "");
				} catch (Exception e) {
					TalsaRenLogUtil.i(TAG, "adstrack " + actionName + ": " + e);
				}
			}
		}.start();
	}

	private static Bundle trackParams(Context context, String gameId, String unionId, String actionName) {
		Bundle parameters = new Bundle();
		String udid = TalsaRenUtil.getLocalDeviceId(context);
		parameters.putString("product_id", gameId);
		parameters.putString("union_id", unionId);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("action", actionName);
		parameters.putString("udid", udid != null ? udid : TalsaRenUtil.getLocalMacAddress(context));
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.0");
		return parameters;
	}

	private static void readConfig(JSONObject config) {
		purchase_type = config.optString("purchase_type");
		LemonRsaORNot = "1".equals(config.optString("rsa")) ? 1 : 0;
		AppId_fb = value(config, "fb_app_id");
		APPSecret_fb = value(config, "fb_app_secret");
		callbackurl_fb = value(config, "fb_callback_url");
		oauthConsumerKey_twitter = value(config, "twitter_consumer_key");
		oauthConsumerSecret_twitter = value(config, "twitter_consumer_secret");
		oauthCallback_twitter = value(config, "twitter_callback_url");
		googleClientId = value(config, "google_client_id");
		googleApiKey = value(config, "google_api_key");
		google_play_key = value(config, "google_play_key");
		AdId_fb = value(config, "fb_ad_id");
		DorlaTroEventID = value(config, "dorlatro_event_id");
		game_facebook_url = value(config, "game_facebook_url");
		game_home_url = value(config, "game_home_url");
		// kept for the callers' fallback when a later start gets no config
		TalsaRenDBHelper db = TalsaRen.db;
		if (db != null) {
			if (AppId_fb != null) {
				db.insert_unionconfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel, AppId_fb, APPSecret_fb, callbackurl_fb);
			}
			if (oauthConsumerKey_twitter != null) {
				db.insert_unionconfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.twitter_channel,
						oauthConsumerKey_twitter, oauthConsumerSecret_twitter, oauthCallback_twitter);
			}
			if (google_play_key != null) {
				db.insert_unionconfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel, google_play_key, "", "");
			}
			if (googleClientId != null) {
				db.insert_unionconfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplus_channel, googleClientId, googleApiKey, "");
			}
		}
	}

	// null when absent or empty
	private static String value(JSONObject config, String key) {
		String v = config.optString(key);
		return v.length() == 0 ? null : v;
	}
}
