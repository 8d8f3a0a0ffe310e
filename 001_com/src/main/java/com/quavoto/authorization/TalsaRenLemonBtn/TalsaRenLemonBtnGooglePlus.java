/*
 * Starts a Google sign-in, first copying the client id and API key from the local union-config
 * table into TalsaRenAdstrack when the client id is still null. With newgooglelogin true,
 * TalsaRenGoogleLogin runs the Play services account flow. Otherwise the URL from requestForCode
 * feeds a TalsaRenLemonGoogleHttpAuthoOjbect that is shown on the given Activity.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.googlelogin.TalsaRenGoogleLogin;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpAuthoOjbect;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpRequest;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.HashMap;

public class TalsaRenLemonBtnGooglePlus {

	private static final String TAG = "TalsaRenLemonBtnGooglePlus";

	private static Boolean  newgooglelogin=false;

	public static void TalsaRenLemonbtngoogleplus(Context context,TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		if (TalsaRenAdstrack.googleClientId == null) {
			// Config is read only when isHaveColumn reports false; if it reports true, nothing
			// further happens and the listener is never called.
			if (!TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment,TalsaRenUnionConfig.googleplus_channel)) {
				HashMap map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment,TalsaRenUnionConfig.googleplus_channel);
				// Keys number1 and number2 must both exist in the returned map, or toString throws
				// on a null value.
				TalsaRenAdstrack.googleClientId = map.get("number1").toString();
				TalsaRenAdstrack.googleApiKey = map.get("number2").toString();
				TalsaRenLogUtil.i(TAG,"从数据库取googleplus数据："+map.get("number1").toString());
				TalsaRenLogUtil.i(TAG,"从数据库取googleplus数据：******");
				if(newgooglelogin){
					TalsaRenGoogleLogin.getInstance().TalsaRenGPLogin(context, lemonloginCenterListener);
				}else{
					String url = TalsaRenLemonGoogleHttpRequest.requestForCode(context,lemonloginCenterListener);
					// The cast requires context to be an Activity.
					new TalsaRenLemonGoogleHttpAuthoOjbect((Activity) context, url,lemonloginCenterListener).show();
				}


			}
		} else {
			if(newgooglelogin){
				TalsaRenGoogleLogin.getInstance().TalsaRenGPLogin(context, lemonloginCenterListener);
			}else{
				String url = TalsaRenLemonGoogleHttpRequest.requestForCode(context,lemonloginCenterListener);
				new TalsaRenLemonGoogleHttpAuthoOjbect((Activity) context, url,lemonloginCenterListener).show();
			 }
		}
	}

}
