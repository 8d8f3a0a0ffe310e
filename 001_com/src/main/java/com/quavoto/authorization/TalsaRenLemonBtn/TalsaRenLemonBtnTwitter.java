/*
 * Starts a Twitter sign-in and hands the outcome to the listener. When the consumer key is still
 * null, it first loads the key, secret and callback from the union-config table into
 * TalsaRenAdstrack. It then calls TalsaRen.LemonhandleTwitterHandler with an empty string and
 * null, and requests a token for the authorize step.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.twitter.TalsaRenLemonTwitterHttpRequest;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.HashMap;

public  class TalsaRenLemonBtnTwitter {

	private static final String TAG = "TalsaRenLemonBtnTwitter";
	
	public static void TalsaRenLemonbtntwitter(Context context,TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		if (TalsaRenAdstrack.oauthConsumerKey_twitter == null) {
			// Loading happens only when isHaveColumn reports false; if it reports true, no request
			// is made and the listener is not called.
			if (!TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment,TalsaRenUnionConfig.twitter_channel)) {
				TalsaRenLogUtil.i(TAG, "sqlite中有twitter对应的数据");
				HashMap map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment,TalsaRenUnionConfig.twitter_channel);

				TalsaRenAdstrack.oauthConsumerKey_twitter = map.get("number1").toString();
				TalsaRenAdstrack.oauthConsumerSecret_twitter = map.get("number2").toString();
				TalsaRenAdstrack.oauthCallback_twitter = map.get("number3").toString();

				TalsaRenLogUtil.i(TAG,"从数据库取twitter数据："+map.get("number1").toString());
				// The secret from number2 is logged as asterisks, unlike the key and the callback.
				TalsaRenLogUtil.i(TAG,"从数据库取twitter数据：******");
				TalsaRenLogUtil.i(TAG,"从数据库取twitter数据："+map.get("number3").toString());
				TalsaRen.LemonhandleTwitterHandler(context,"",null);
				TalsaRenLemonTwitterHttpRequest.twitterRequestForToken(context, TalsaRenLemonTwitterHttpRequest.TWITTERAUTHORIZE,lemonloginCenterListener);
			} 
		} else{
			TalsaRen.LemonhandleTwitterHandler(context,"",null);
			TalsaRenLemonTwitterHttpRequest.twitterRequestForToken(context, TalsaRenLemonTwitterHttpRequest.TWITTERAUTHORIZE,lemonloginCenterListener);
		}
	}
	
}
