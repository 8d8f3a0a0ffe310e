/*
 * Picks the login screen to open from two stored account tables and moves older saved accounts
 * into the current one. It first inflates a registration view and, for the "zh-tw" and "zh-tw2"
 * languages, a root popup with Facebook and Google sign-in buttons. It then counts rows in the
 * current table (c) and the older table (c_before). With both empty it opens the first-time
 * screen, and when c has rows it opens the returning-user screen. When only c_before has rows it
 * migrates each row: guests are registered again with the server, login and regist rows are
 * copied, and facebook or sina rows raise a notice dialog. The listener, handler, views and
 * cursors are static and shared between calls, and guest_handler carries the asynchronous guest
 * result back to the returning-user screen.
 */
package com.quavoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRen.IRequestListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Holds only static members, so every call replaces the same shared views, popup, listener and
 * cursors.
 */
public class TalsaRenLemonLoginCenter {
	public static View rootView;
	static View rootViewRegist;
	private static final String TAG = "TalsaRenLemonLoginCenter";
	static Handler guest_handler;
	public static PopupWindow popup;
	static PopupWindow popup_regist;
	static String before_type;
	static String before_account;
	static String before_pwd;
	public static ILemonLoginCenterListener ilemonLoginCenterListener;
	/**
	 * Both cursors are opened and closed inside lemonLoginCenter and set back to null in its
	 * finally block, so they are valid only during that call.
	 */
	public static Cursor c = null;
	public static Cursor c_before = null;

	public static void lemonLoginCenter(final Context context, final ILemonLoginCenterListener lemonloginCenterListener) {
		// The handler is built once and reused by later calls. The no-argument Handler constructor
		// binds it to the Looper of the calling thread, so the first call must come from a thread
		// that has one, such as the main thread.
		if (guest_handler == null) {
			guest_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// Reads the static listener when the message arrives, not the one passed
						// to the call that sent it, so a later call changes which listener a
						// pending guest result reaches.
						TalsaRenLemonLoginCenterTwice.lemonLoginCenter((Context) msg.obj, ilemonLoginCenterListener);
						break;
					default:
						break;
					}
				}
			};
		}
		// Stored in the static field so the handler above and later calls can reach it.
		ilemonLoginCenterListener = lemonloginCenterListener;
		// The spinner is shared through TalsaRen and is built only once, with the context of the
		// first call.
		if (TalsaRen.mSpinner == null) {
			TalsaRen.mSpinner = new ProgressDialog(context);
			TalsaRen.mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			TalsaRen.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			TalsaRen.mSpinner.setMessage("Loading...");
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button btnqqweibologin = null;
		Button btnsinaweibologin = null;
		// The registration layout is chosen by GAME_LANG: "zh-tw", "zh-tw2", or the default for
		// any other value.
		if(TalsaRen.GAME_LANG.equals("zh-tw")){
			rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(
					context, "com_talsaren_tw_skinlayout_regist"), null);
		}else if(TalsaRen.GAME_LANG.equals("zh-tw2")){
			rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(
					context, "com_funapps_skinlayout_regist"), null);
		}else{
			rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(
					context, "com_talsaren_skinlayout_regist"), null);
		}
		// The popup and its buttons are built only for the two Traditional Chinese settings. For
		// any other language, rootView and popup keep whatever earlier calls left in them.
		if (TalsaRen.GAME_LANG.equals("zh-tw")||TalsaRen.GAME_LANG.equals("zh-tw2")) {
			if(TalsaRen.GAME_LANG.equals("zh-tw")){
				rootView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(
						context, "com_talsaren_tw_skinlayout_root"), null);
			}else if(TalsaRen.GAME_LANG.equals("zh-tw2")){
				rootView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(
						context, "com_funapps_tw_skinlayout_root"), null);
			}
			popup = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popup.setFocusable(true);
			final ImageView image_logo1 = (ImageView) rootView.findViewById( TalsaRenRhelper
					.getIdResIDByName(context, "root1_logo"));
			Button btnFacebookLogin = (Button) rootView.findViewById( TalsaRenRhelper
					.getIdResIDByName(context, "lemonfacebooklogin"));
			Button btnGoogle = (Button) rootView.findViewById( TalsaRenRhelper
					.getIdResIDByName(context, "lemongooglelogin"));
			// For these two game ids the logo keeps the image set in the layout.
			if (TalsaRen.GAME_ID.equals("320018") || TalsaRen.GAME_ID.equals("320019")) {
				
			} else {
				if (TalsaRen.GAME_LANG.equals("zh-tw")) {
					image_logo1.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(
	            			context, "com_talsaren_tw_head"));
				} else if (TalsaRen.GAME_LANG.equals("zh-tw2")) {
					image_logo1.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(
							context, "com_funapps__headimage"));
				} 
			}
			// Each button shows the shared spinner before handing off to its sign-in flow with the
			// caller's listener.
			btnFacebookLogin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
				}
				
			});
			
			
			btnGoogle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnGooglePlus.TalsaRenLemonbtngoogleplus(context, lemonloginCenterListener);
				}
			});
		}
		try {
			c = TalsaRen.db.select_lemonaccount();
			c_before = TalsaRen.db.select_account_Cursor();
			TalsaRenLogUtil.i(TAG,"c.getCount():"+c.getCount());
			TalsaRenLogUtil.i(TAG,"c_before.getCount():"+c_before.getCount());
			// Example: c has 0 rows and c_before has 3. Neither of the first three tests matches,
			// so the last branch migrates the old rows.
			if ((c.getCount() == 0) && (c_before.getCount() == 0)) {
				TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
			} else if ((c.getCount() != 0) && (c_before.getCount() == 0)) {
				TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
			} else if ((c.getCount() != 0) && (c_before.getCount() != 0)) {
				TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
			} else if ((c_before.getCount() != 0) && (c.getCount() == 0)) {
				try {
					// The inner while walks every row on the first pass of the outer loop. Later
					// passes find the cursor already past the last row, so each row is handled
					// once.
					for (int i = 0; i < c_before.getCount(); i++) {
						while (c_before.moveToNext()) {
							int nameColumnIndex_type = c_before.getColumnIndex("type");
							int nameColumnIndex_name = c_before.getColumnIndex("account");
							int nameColumnIndex_pwd = c_before.getColumnIndex("pwd");
							String db_type = c_before.getString(nameColumnIndex_type);
							String db_name = c_before.getString(nameColumnIndex_name);
							String db_pwd = c_before.getString(nameColumnIndex_pwd);
							Log.d(TAG, db_type);
							Log.d(TAG, db_name);
							// A guest row is not copied. The device registers again as a guest and
							// the server returns a fresh user id and token.
							if (db_type.equals("guest")) {
								Bundle parameters = new Bundle();
								String mob_id = "";
								// mob_id and udid use the device id, falling back to the MAC
								// address when getLocalDeviceId returns null.
								if (TalsaRenUtil.getLocalDeviceId(context) != null) {
									mob_id = TalsaRenUtil.getLocalDeviceId(context);
									parameters.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
								} else {
									mob_id = TalsaRenUtil.getLocalMacAddress(context);
									parameters.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
								}
								parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
								if (TalsaRenUtil.getLocalDeviceId(context) != null) {
									parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
								} else {
									parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
								}
								parameters.putString("udid2", TalsaRen.LMGooggleID);
								parameters.putString("product_id", TalsaRen.GAME_ID);
								parameters.putString("union_id", TalsaRen.UNION_ID);
								parameters.putString("child_union_id",TalsaRen.UNION_SUB_ID);
								parameters.putString("game_code", TalsaRen.GAMECODE);
								parameters.putString("clientVersion", "Android2.0.0");
								parameters.putString("user_lang", TalsaRen.USER_LANG);
								// The signature is the md5 of mob_id, GAMECODE and KEY joined in
								// that order. Changing any part or the order changes the sign that
								// is sent.
								parameters.putString("sign",TalsaRenUtil.md5(mob_id 
										+ TalsaRen.GAMECODE + TalsaRenURLMessage.KEY));
								// The request is asynchronous, so the finally block below closes
								// the cursors before this callback runs. The callback uses only
								// values it captured.
								TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters,"POST", new IRequestListener() {

									@Override
									public void onComplete(int code, String message, String data) {
										try {
											Log.e("talsaren", "code=" + code);
											// Only code 0 is handled here. Other codes and the
											// three exception callbacks do nothing, so no screen
											// is opened from this path.
											if (code == 0) {
												JSONObject jsonObject = TalsaRenUtil.parseJson(data);
												String userid = jsonObject.getString("user_id");
												String token = jsonObject.getString("sign");
												TalsaRen.LOGIN_AUTH_USERID = userid;
												TalsaRen.LOGIN_AUTH_TOKEN = token;
												String need_bind_str = jsonObject.getString("need_bind");
												// A need_bind value that is not numeric throws
												// NumberFormatException, which the catch below
												// handles, so nothing is stored and no screen opens.
												int need_bind = Integer.parseInt(need_bind_str);
												// When need_bind is 0, the server's user_name is
												// stored as type "lemon". Otherwise a local guest
												// name is built and stored as type "guest".
												if (need_bind == 0) {
													String user_name = jsonObject.getString("user_name");
													TalsaRen.db.insert_lemonaccount_pwd("lemon", user_name, "guest",
															TalsaRen.LOGIN_AUTH_TOKEN, userid);
													TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest",
															TalsaRen.LOGIN_AUTH_TOKEN, userid);
												} else {
													// Guest display name depends on the user language
													StringBuilder sb = new StringBuilder();
													// Example: USER_LANG "en-us" and userid "1234" fall
													// through to the last case and give "Guest1234".
													if (TalsaRen.USER_LANG.equals("zh-cn") || TalsaRen.USER_LANG.equals("zh-sg")) {
														sb.append("游客").append(userid);
													} else if (TalsaRen.USER_LANG.equals("zh-tw") || TalsaRen.USER_LANG.equals("zh-tw2")) {
														sb.append("遊客").append(userid);
													} else if (TalsaRen.USER_LANG.equals("ko-kr")) {
														sb.append("게스트").append(userid);
													} else {
														sb.append("Guest").append(userid);
													}
													// The same row is written through both
													// insert_lemonaccount_pwd and
													// insert_lemonaccount_pwdTwice.
													TalsaRen.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest",
															TalsaRen.LOGIN_AUTH_TOKEN, userid);
													TalsaRen.db.insert_lemonaccount_pwdTwice("guest", sb.toString(), "guest",
															TalsaRen.LOGIN_AUTH_TOKEN, userid);
												}
												// The screen switch is posted to guest_handler, so
												// it runs on the thread that created the handler
												// rather than on the request callback's thread.
												Message msg = new Message();
												msg.what = 1;
												msg.obj = context;
												guest_handler.sendMessage(msg);
												TalsaRenADSetting.adLogin(context);
											}
										} catch (Exception e) {
											TalsaRenExceptionUtil.handle(e);
										}
									}

									@Override
									public void onIOException(IOException e) {

									}

									@Override
									public void onFileNotFoundException(FileNotFoundException e) {

									}

									@Override
									public void onMalformedURLException(MalformedURLException e) {

									}
								});
							} else if (db_type.equals("login") || db_type.equals("regist")) {
								// Login and regist rows are copied with the account as both name
								// and second field and a single space as user id. The
								// returning-user screen then opens once for each such row.
								TalsaRen.db.insert_lemonaccount_pwd("lemon", db_name, db_name, db_pwd, " ");
								TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", db_name, db_name, db_pwd, " ");
								TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
							} else if (db_type.equals("facebook")) {
								// If the context is a finishing Activity, accountShowAlert returns
								// null and calling show throws. The catch below then opens the
								// first-time screen.
								accountShowAlert(context, db_type, lemonloginCenterListener).show();
							} else if (db_type.equals("sina")) {
								accountShowAlert(context, db_type, lemonloginCenterListener).show();
							}
						}
					}
				} catch (Exception e1) {
					// Any failure during migration falls back to the first-time screen.
					TalsaRenExceptionUtil.handle(e1);
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
				}
			}
		} catch (Exception e1) {
			// Failures in the queries or in the first three branches are only passed to the
			// exception handler, and no screen is opened.
			TalsaRenExceptionUtil.handle(e1);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			if (c_before != null) {
				c_before.close();
				c_before = null;
			}
		}
	}

	/**
	 * Returns null when the context is an Activity that is finishing. Otherwise it returns an
	 * unshown dialog and the caller must call show. The positive button starts Facebook sign-in
	 * for "facebook" and the first-time screen for any other type. The negative button always
	 * opens the first-time screen.
	 */
	static AlertDialog accountShowAlert(final Context context,
			final String type,
			final ILemonLoginCenterListener lemonloginCenterListener) {
		if ((context instanceof Activity)) {
			if (((Activity) context).isFinishing())
				return null;
		}
		// getIdentifier returns 0 when no style named "Translucent_NoTitle" exists in the package.
		AlertDialog alert_dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context, context
						.getResources().getIdentifier("Translucent_NoTitle",
								"style", context.getPackageName()))).create();
		alert_dialog.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountNotice(context));
		if (type.equals("facebook")) {
			alert_dialog.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateFBAccountNotice(context));
		} else if (type.equals("sina")) {
			alert_dialog.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(context));
		}
		// The dialog cannot be cancelled, so the user must press one of the buttons, and each
		// button leads to a login screen.
		alert_dialog.setCancelable(false);
		alert_dialog.setButton(AlertDialog.BUTTON_POSITIVE, TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageVersionUpdateAccountOK(context),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (type.equals("facebook")) {
							TalsaRen.mSpinner.show();
							TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
						} else {
							TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
						}
					}
				});
		alert_dialog.setButton(AlertDialog.BUTTON_NEGATIVE, TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageVersionUpdateAccountCancel(context),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TalsaRenLemonLoginCenterFirst
								.lemonLoginCenterFirst(context,
										lemonloginCenterListener);
					}
				});
		return alert_dialog;
	}
}
