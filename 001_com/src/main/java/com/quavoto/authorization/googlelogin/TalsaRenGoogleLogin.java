/*
 * Runs the Google Play services sign-in and registers the signed-in Google account with the game
 * server. TalsaRenGPLogin stores the context and listener in static fields, checks Play services
 * and opens the account picker. getUsername with a known email starts a TalsaRenGetIdInForeground
 * task, whose base class fetches the token and profile and then calls googlePlusAutoRegister. That
 * method posts a signed registration request and, on code 0, stores the session before passing the
 * reply to the listener.
 */
package com.quavoto.authorization.googlelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenGoogleLogin {

	private static final String TAG = "TalsaRenGoogleLogin";

	/**
	 * These are static, so every later callback uses the context and listener from the most recent
	 * TalsaRenGPLogin call, including googlePlusAutoRegister.
	 */
	private static Context mcontext;
	public static String TYPE_KEY = "type_key";
	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	/**
	 * Request code passed with the account picker Intent; the picked account is returned to the
	 * hosting Activity's onActivityResult.
	 */
	final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	private String mEmail;
	static TalsaRen.ILemonLoginCenterListener mgooglePlusLoginListener;
	
	private static TalsaRenGoogleLogin instance = null;
	
	
	private TalsaRenGoogleLogin() {
		
	}
	public static TalsaRenGoogleLogin getInstance() {
		if (instance == null) {
			instance = new TalsaRenGoogleLogin();
						
		}
		return instance;
	}

	// 谷歌账号授权验证
	public void TalsaRenGPLogin(Context context, TalsaRen.ILemonLoginCenterListener googlePlusLoginListener) {
		mcontext = context;
		mgooglePlusLoginListener =googlePlusLoginListener;
		// Any status other than SUCCESS or a user-recoverable error ends here with no dialog and
		// no listener call.
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mcontext);
		if (statusCode == ConnectionResult.SUCCESS) {
			// Clearing mEmail means that, from this entry point, getUsername always opens the
			// account picker.
			mEmail = null;
			getUsername(mEmail);
			return;
		} else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
					statusCode, (Activity) mcontext,
					0);
			dialog.show();
		}
	}

	/**
	 * The parameter shadows the mEmail field. A non-null email starts the token task only when
	 * isDeviceOnline is true; when offline, nothing happens and the listener is not called.
	 */
	public void getUsername(String mEmail) {
		if (mEmail == null) {
			Log.e("talsaren", "11email:" + mEmail);
			pickUserAccount();
		} else {
			Log.e("talsaren", "22email:" + mEmail);
			if (isDeviceOnline()) {
				Log.e("kakao", "getTask");
				getTask(mEmail).execute();
			}
		}
	}

	// 账号选择
	private void pickUserAccount() {
		String[] accountTypes = { "com.google" };
		// Only accounts of type com.google are offered, and the picker is not forced to prompt.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes,
				false, null, null, null, null);
		((Activity) mcontext).startActivityForResult(intent,  REQUEST_CODE_PICK_ACCOUNT);
	}

	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, as does a network that exists but is not
		// connected.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;

	}

	public TalsaRenAbstractGetIdTask getTask(String email) {
		return(new TalsaRenGetIdInForeground((Activity) mcontext, email,
												 SCOPE));
	}

	public static void googlePlusAutoRegister(
			final String uid, final String access_token,final String nick_name) {
		// uid, access_token and nick_name come from the profile fetched in
		// TalsaRenAbstractGetIdTask, and mcontext must already be set by TalsaRenGPLogin.
		Bundle parameters = new Bundle();

		parameters.putString("mob_id", uid);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(mcontext));
		parameters.putString("expand_mark", "google");
		// udid uses the device id and falls back to the MAC address when the device id is null.
		if(TalsaRenUtil.getLocalDeviceId(mcontext)!=null){
			parameters.putString("udid",  TalsaRenUtil.getLocalDeviceId(mcontext));
		}else{
			parameters.putString("udid",  TalsaRenUtil.getLocalMacAddress(mcontext));
		}
		parameters.putString("udid2",  TalsaRen.LMGooggleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID); // channel id
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID); // child
																		// channel
																		// id
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.0");
		parameters.putString("user_lang", TalsaRen.USER_LANG);
		// The sign is the MD5 of uid, GAMECODE and the URLMessage key joined in that order, so
		// changing the order or any of the three values changes the hash.
		parameters.putString("sign",
				 TalsaRenUtil.md5(uid + TalsaRen.GAMECODE + TalsaRenURLMessage.KEY));

		TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters,
				"POST", new TalsaRen.IRequestListener() {

					// Transport failures map to fixed listener codes: -3 for a missing file, -2
					// for IO and -4 for a malformed URL, each sent after the what=4 message.
					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						Message pd_msg = new Message();
						pd_msg.what = 4;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
							mgooglePlusLoginListener.onComplete("googleplus",-3, e.getMessage(), "");
					}

					@Override
					public void onIOException(IOException e) {
						Message pd_msg = new Message();
						pd_msg.what = 4;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
						mgooglePlusLoginListener.onComplete("googleplus",-2, e.getMessage(), "");
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
						Message pd_msg = new Message();
						pd_msg.what = 4;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);

						mgooglePlusLoginListener.onComplete("googleplus",-4, e.getMessage(), "");
					}

					// 注册请求返回
					@Override
					public void onComplete(int code, String msg, String ret) {
						Message pd_msg = new Message();
						pd_msg.what = 4;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
						
						// On success the handler gets what=1 with the login center popup when no
						// lemon account is stored, or what=2 with the second login dialog
						// otherwise. Any non-zero code skips storage and goes straight to the
						// final listener call.
						if (code == 0) {
							if(TalsaRen.db.select_lemonaccount().getCount()==0){
								Message msg_link = new Message();
								msg_link.what = 1;
								msg_link.obj =TalsaRenLemonLoginCenter.popup;
								TalsaRen.TalsaRenHandler.sendMessage(msg_link);
							}else if(TalsaRen.db.select_lemonaccount().getCount()!=0){
								Message msg_link = new Message();
								msg_link.what = 2;
								msg_link.obj =TalsaRenLemonLoginCenterTwice.dialog;
								TalsaRen.TalsaRenHandler.sendMessage(msg_link);
							}
							try {
								// ret must be JSON with "user_id" and "sign". If parsing fails,
								// what=4 is sent again, storage and adLogin are skipped and the
								// listener gets -1.
								JSONObject json_data = new JSONObject(ret);
								String userid = json_data.getString("user_id");
								String token = json_data.getString("sign");
								TalsaRen.LOGIN_AUTH_USERID = userid;
								TalsaRen.LOGIN_AUTH_TOKEN = token;
								TalsaRen.LOGIN_AUTH_DATA = ret;
								
								// The user agreement notice is shown only when this user has not
								// agreed yet and the notice is set to show after login.
								boolean flag= TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(mcontext, userid);
								TalsaRenLogUtil.i(TAG,"当前用户的userId："+userid);
								TalsaRenLogUtil.i(TAG,"当前用户的UserAgree："+flag);

								if(!flag&&TalsaRenUserAgreeShow.useragree_showin_loginafter){
									TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(mcontext, userid);
								}

								// The main table gets an insert when isHaveLemonColumn is true for
								// this userid, and an update otherwise.
								if(TalsaRen.db.isHaveLemonColumn(userid)){
									TalsaRen.db.insert_lemonaccount_pwd("googleplus", nick_name, uid,access_token, userid);

								}else{
									TalsaRen.db.updateLemonData("googleplus", nick_name, uid,access_token, userid);
								}

								// The second table gets an insert only while it is empty;
								// otherwise the existing row is updated with this account.
								if(TalsaRen.db.select_lemonaccountTwice().getCount()==0){
									TalsaRen.db.insert_lemonaccount_pwdTwice("googleplus", nick_name, uid,access_token, userid);
								}else{
									TalsaRen.db.updateLemonDataTwice("googleplus", nick_name, uid,access_token, userid);
								}


							} catch (Exception e) {
								Message pd_msg1 = new Message();
								pd_msg1.what = 4;
								TalsaRen.TalsaRenHandler.sendMessage(pd_msg1);

								e.printStackTrace();
								mgooglePlusLoginListener.onComplete("googleplus", -1, e.getMessage(), "");
								return;
							}
							
							// 登录成功后上报广告统计
							TalsaRenADSetting.adLogin(mcontext);
						}
						// The listener receives the raw server code, msg and ret, always after
						// the handler messages.
						mgooglePlusLoginListener.onComplete("googleplus",code, msg, ret);

					}
				});
	}

}
