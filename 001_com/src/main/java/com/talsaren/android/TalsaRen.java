/*
 * A static game-SDK facade. init stores game, channel and language settings, localizes the notice
 * strings, opens the SQLite helper and purchase-log stores, and runs goInit once the user
 * agreement is settled. Account calls (login, regist, autoRegist, bind, changePwd) build a Bundle
 * and go through asyncRequest, which posts on a new thread either plainly or as a signed ticket.
 * Returned user id and sign are kept in static fields that payment, binding and web-page calls
 * read later. Lifecycle hooks forward to AppsFlyer, Chartboost and Adjust. Social-login and
 * payment paths fall back to SQLite config when network-supplied keys are null.
 */
package com.talsaren.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookSdk;
import com.renvonix.TalsaRenMyfloatView;
import com.iap.googleinapp.LemonGameGooglePlayV3Activity;
import com.iap.googleinapp.googleverify.LemonGameGooglePurchaseVerify;
import com.iap.googleinapp.purchasefile.LemonGamePurchaseLogManager;
import com.iap.googleinapp.purchasefile.LemonGamePurchaseLogSaveToFile;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Purchase;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenHandlerManage;
import com.talsaren.android.utils.TalsaRenLanguageUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.webview.personcenter.TalsaRenUploadBitmapFile;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;
import com.talsaren.android.webview.purchase.TalsaRenWebviewPurchase;
import com.talsaren.android.webview.video.TalsaRenVideoViewActivity;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.authorization.googlelogin.TalsaRenGoogleLogin;
import com.quavoto.authorization.twitter.TalsaRenLemonTwitterHttpAuthorizationObject;
import com.quavoto.authorization.twitter.TalsaRenLemonTwitterHttpRequest;
import com.quavoto.event.TalsaRenAddEventLog;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.lemonrsa.TalsaRenRsa;
import com.lemonrsa.TalsaRenTicket;
import com.welberel.facebookauth.TalsaRenFaceBookShare;
import com.welberel.facebookauth.TalsaRenFacebookAuthForPublish;
import com.welberel.facebookauth.TalsaRenFacebookShareDialogForPublish;
import com.welberel.facebookauth.TalsaRenFacebookShareForPublish;
import com.welberel.facebookhttp.TalsaRenFaceBookHttpAuthorizationObject;
import com.welberel.facebookhttp.TalsaRenFaceBookHttpShareObject;
import com.welberel.googleplushttp.TalsaRenGoogleHttpAuthoOjbect;
import com.welberel.googleplushttp.TalsaRenGoogleHttpRequest;
import com.welberel.twitterhttp.TalsaRenTwitterHttpAuthorizationObject;
import com.welberel.twitterhttp.TalsaRenTwitterHttpRequest;
import com.welberel.twitterhttp.TalsaRenTwitterHttpSharePicObject;
import com.welberel.twitterhttp.TalsaRenTwitterHttpShareStatusObject;
import com.sdk.adjust.Adjust;
import com.sdk.facebook.AppEventsLogger;
import com.sdk.facebook.android.AsyncFacebookRunner;
import com.sdk.facebook.android.Facebook;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.TalsaRenUnionConfig;
import com.unionconfig.constant.TalsaRenURLMessage;

import it.dorlatro.sdk.Track;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member declared here is static, so callers invoke TalsaRen.method(...) and pass their own
 * Activity as the context instead of starting this class. State set by one call (credentials,
 * listeners, handlers, config keys) is shared by all later calls in the process.
 */
public class TalsaRen extends Activity {
	
	private static final String  TAG = "TalsaRen";
	/**
	 * Set by init from the caller's clientVersion argument and sent as the clientVersion field by
	 * webPersonCenter; the account requests send the fixed SDK version string instead.
	 */
	public static  String ClientVersion = "";
	/**
	 * Switch read by judgeHttpOrSdkFacebook and judgeHttpOrSdkFacebookShare: 0 takes the Facebook
	 * SDK path and 1 opens the HTTP dialog. Any other value makes both methods return without
	 * calling the listener.
	 */
	public static int HTTPORSDK = 0;
	/**
	 * Filled asynchronously by the callback in goInit, so requests sent before that callback fires
	 * carry an empty udid2.
	 */
	public static String LMGooggleID = "";// 获取googleID，udid2参数所需
	public static String GAME_ID = ""; // 初始化时传入的游戏id
	//常用全局变量
	//登录监听
	protected static ILoginListener LOGIN_LISTENER = null;
	//充值监听
	public static IPurchaseListener PURCHASE_LISTENER = null;
	//个人中心监听
	public static IWebPersonCenterListener web_Person_CenterListener = null;
	//论航中心监听
	public static ILemonLoginCenterListener iLemonLoginCenterListener = null;
	//twitter的监听
	public static ITwitterLoginListener iTwitterLoginListener = null;
	/**
	 * Read by both Twitter handlers when a share message arrives. The share methods assign it
	 * before building the handler, so the handler reports to the listener of the latest call.
	 */
	public static ITwitterShareListener iTwitterShareListener = null;
	//facebook的监听
	public static IFaceBookLoginListener iFaceBookLoginListener = null;
	/**
	 * Assigned only on the HTTP share path in judgeHttpOrSdkFacebookShare; the SDK path hands the
	 * listener straight to TalsaRenFaceBookShare.
	 */
	public static IFacebookShareListener iFaceBookShareListener = null;
	//浮动窗口的监听
	public static ILemonFloatViewListener iLemonFloatViewListener = null;
	//error dialog listener and its alert title
	public static IDialogListener DialogListener = null;
	/**
	 * Default title text for error dialogs; nothing in this class replaces it.
	 */
	public static String GAME_SDK_ERROR_TITITLE = "Error";
	//chartboost的工具类
	public static Chartboost cb;
	
	//actionName用户标记
	
	private static String ActionNameOpen = "1"; //开启程序
	/**
	 * Action tag passed to TalsaRenAdstrack.get_adsTrack after a successful device registration in
	 * autoRegist. ActionNameOpen is used in the same way by goInit at start-up.
	 */
	public static String ActionNameAutoRegist = "2"; //设备注册成功
	/**
	 * Action tag passed to TalsaRenAdstrack.get_adsTrack only when regist gets code 0.
	 */
	public static String ActionNameRegist = "3";    //用户名的注册成功
	
	
	// 全局定义参数的定义
	
	public static String UNION_ID = ""; // 渠道号
	public static String UNION_SUB_ID = ""; // 子渠道号
	/**
	 * The default is overwritten by init. The value is sent as game_code and is also part of the
	 * md5 input that autoRegist signs.
	 */
	public static String GAMECODE = "HaHaPlay_Chian_I"; //游戏简码 
	
	private static String IAPCID = "13"; // 支付cid

	
	//handler的建立
	public static Handler ad_handler = null;          //国外广告handler
	public static Handler chartboost_start_handler;   //start生命周期的handler
	public static Handler facebook_ad_handler;        //广告onResume生命周期的handler
	
	/**
	 * Created anew by each googleInAppPurchasev3 call and dismissed in the server reply handler of
	 * TalsaRenGooglePlayV3_ConsumeFinish. lemonSDKonDestory only drops the reference.
	 */
	public static ProgressDialog mSpinner_googleplay; //googleplay进度条
	/**
	 * Shared handler that this class posts to with what values 2, 4, 8 and 10. It is not assigned
	 * in this class, so every method that posts to it throws NullPointerException while it is
	 * still null.
	 */
	public static Handler TalsaRenHandler;           //万能的handler
	/**
	 * Created once by lemonSDKonstart and then kept. Its handleMessage captured the context of
	 * that first call, so case 103 always passes that Activity to Chartboost.onStart.
	 */
	public static Handler TalsaRenHandlerStart;      //start生命周期的handler
	/**
	 * Created once by lemonSDKonResume and captures the context of that first call. The three
	 * cases it handles act on that captured Activity.
	 */
	public static Handler TalsaRenHandlerResume;     //resume生命周期的handler
	/**
	 * Set from the user_id field of a login, regist, autoRegist or bind reply. It is read as uid
	 * by webPurchase, webPersonCenter and TalsaRenGooglePlayV3_ConsumeFinish.
	 */
	public static String LOGIN_AUTH_USERID = ""; //登录成功后的用户id
	/**
	 * Set from the sign field of account replies. isLogin treats a null or empty value as logged
	 * out. The value is sent as sign by bind, changePwd and the Google Play callback, and as token
	 * in the web URLs.
	 */
	public static String LOGIN_AUTH_TOKEN = "";  //登录成功后的token
	public static String LOGIN_AUTH_DATA = "";
	/**
	 * NOTICE_LANAGE_1 to NOTICE_LANAGE_14 hold English defaults until init replaces each one with
	 * TalsaRenLanguageUtil.getString for indexes 1 to 14 in the user's language.
	 */
	public static String NOTICE_LANAGE_1 = "Close the purchase page?";
	public static String NOTICE_LANAGE_2 = "Okay";
	public static String NOTICE_LANAGE_3 = "Cancel";
	public static String NOTICE_LANAGE_4 = "Close the page?";
	public static String NOTICE_LANAGE_5 = "Notice";
	public static String NOTICE_LANAGE_6 = "Get product data failed, try again later!";
	public static String NOTICE_LANAGE_7 = "Sharing success!";
	public static String NOTICE_LANAGE_8 = "Exit";
	public static String NOTICE_LANAGE_9 = "Whether to exit?";
	public static String NOTICE_LANAGE_10 = "YES";
	public static String NOTICE_LANAGE_11 = "NO";
	public static String NOTICE_LANAGE_12 = "Sharing failed!";
    public static String NOTICE_LANAGE_13 = "other account login";
    public static String NOTICE_LANAGE_14 = "Whether to delete?";
	/**
	 * Opened by init and closed then nulled by lemonSDKonDestory. The Facebook, Twitter and Google
	 * Play fallbacks call db.isHaveColumn, so calling them after destroy or before init throws
	 * NullPointerException.
	 */
	public static TalsaRenDBHelper db;                    //数据库工具类
	public static LemonGamePurchaseLogSaveToFile Log_instace; //存储google的json到本地的类
	public static LemonGamePurchaseLogManager instaceManage;  //管理存储google的json值的类
	/**
	 * Replaced by each googleInAppPurchasev3 call. lemonSDKonDestory disposes and nulls it.
	 */
	public static IabHelper mHelper; // 支付工具类
	
	//语言
	public static String GAME_LANG = "";  //游戏的语言
	public static String USER_LANG = "";  //用户当前手机的语言
	
	/**
	 * Built lazily by facebookSharePicWithSdkDialog with the first context it receives and reused
	 * by later calls. lemonSDKonDestory nulls it so that the next call builds a new one.
	 */
	public static ProgressDialog mSpinner; //进度条，弹出框的正在加载
	// handler
	public static Handler twitterHandler;
	public static Handler lemonTwitterHandler; //用于在lemonloginCenter里面的twitter授权
	
	public static Context ctx;
	/**
	 * Set to true by lemonSDKonStop when a float view was showing. lemonSDKonRestart uses it,
	 * together with floatViewServerID, to decide whether to post the creation message again. No
	 * method in this class sets it back to false.
	 */
	public static boolean floatViewIsHave = false; //判断浮动窗口是否存在
	/**
	 * Stored by createFlowView so that lemonSDKonRestart can rebuild the same float view after a
	 * stop.
	 */
	public static String floatViewServerID; //悬浮窗serverId
	public static ArrayList<Integer> floatidArrayList; //悬浮窗  
	public static Context LM_ctx; //万能context
	/**
	 * Assigned outside this class. lemonSDKonStop and removeFlowView call removeView on it and
	 * then null it, so both are harmless to call when no view exists.
	 */
	public static TalsaRenMyfloatView floatView; //浮动窗口的类

	private static Facebook mFacebook;
	private static AsyncFacebookRunner mAsyncRunner;
	/**
	 * pay_currency, pay_amount and amount are written in the consume callback of
	 * googleInAppPurchasev3 and read in TalsaRenGooglePlayV3_ConsumeFinish. Because they are
	 * static, overlapping purchases share them. pay_amount is the purchase time as a decimal
	 * string, for example 123456789 becomes "123456789", and pay_currency is always "google".
	 */
	static String pay_currency;
	static String pay_amount;
	static long amount;

	/**
	 * Must run before any other call, since it sets the identifiers, language strings, database
	 * and purchase-log stores the rest of the class reads. It ends by running goInit, either
	 * directly or only after the user accepts the agreement. The callbackListener is handed on to
	 * ad tracking and is not called here.
	 */
	public static void init(Context context, final String gameLanguage, String gameId,String clientVersion,
			String unionId,String unionSid,String gameCode,String userLanguage, final IInitCallbackListener callbackListener) {
		// Resetting to 0 keeps lemonSDKonResume from calling Adjust.onResume until the resume
		// handler's case 114 sets it back to 1.
		TalsaRenAdstrack.adjust_resume = 0;
		Log.i(TAG, "Init SDK:Android2.0.0");
		GAME_LANG = gameLanguage;
		USER_LANG = userLanguage;
		ClientVersion = clientVersion;
		GAME_ID = gameId;
		GAMECODE = gameCode;
		UNION_ID = unionId;
		UNION_SUB_ID = unionSid;
		LM_ctx = context;
		// 初始化国外广告的组件
		TalsaRenADSetting.adInit(context);
		// TalsaRenLanguageUtil.init is called before the fourteen getString lookups below.
		TalsaRenLanguageUtil.init();
		FacebookSdk.sdkInitialize(context);
		NOTICE_LANAGE_1 = TalsaRenLanguageUtil.getString(context, userLanguage, 1);
		NOTICE_LANAGE_2 = TalsaRenLanguageUtil.getString(context, userLanguage, 2);
		NOTICE_LANAGE_3 = TalsaRenLanguageUtil.getString(context, userLanguage, 3);
		NOTICE_LANAGE_4 = TalsaRenLanguageUtil.getString(context, userLanguage, 4);
		NOTICE_LANAGE_5 = TalsaRenLanguageUtil.getString(context, userLanguage, 5);
		NOTICE_LANAGE_6 = TalsaRenLanguageUtil.getString(context, userLanguage, 6);
		NOTICE_LANAGE_7 = TalsaRenLanguageUtil.getString(context, userLanguage, 7);
		NOTICE_LANAGE_8 = TalsaRenLanguageUtil.getString(context, userLanguage, 8);
		NOTICE_LANAGE_9 = TalsaRenLanguageUtil.getString(context, userLanguage, 9);
		NOTICE_LANAGE_10 = TalsaRenLanguageUtil.getString(context, userLanguage, 10);
		NOTICE_LANAGE_11 = TalsaRenLanguageUtil.getString(context, userLanguage, 11);
		NOTICE_LANAGE_12 = TalsaRenLanguageUtil.getString(context, userLanguage, 12);
		NOTICE_LANAGE_13 = TalsaRenLanguageUtil.getString(context, userLanguage, 13);
		NOTICE_LANAGE_14 = TalsaRenLanguageUtil.getString(context, userLanguage, 14);
		// 初始化服务器接口信息及SQLite的相关对象
		//建立数据库
		TalsaRenURLMessage.getUrlMessage(gameLanguage,false);
		db = TalsaRenDBHelper.getInsatnce(context);
		// The first four checks and the NotCreateTable checks after them are only logged. init
		// continues whatever they return.
		boolean b1 = db.tableIsExist("TABLE_NAME_ACCOUNT");
		boolean b2 = db.tableIsExist("TABLE_NAME_LEMON_ACCOUNT");
		boolean b3 = db.tableIsExist("TABLE_NAME_LEMON_ACCOUNTTWICE");
		boolean b4 = db.tableIsExist("TABLE_NAME_UNIONCONFIG");
		
		TalsaRenLogUtil.i(TalsaRen.TAG, b1);
		TalsaRenLogUtil.i(TalsaRen.TAG, b2);
		TalsaRenLogUtil.i(TalsaRen.TAG, b3);
		TalsaRenLogUtil.i(TalsaRen.TAG, b4);

		boolean _b1 = db.tableIsExistNotCreateTable("TABLE_NAME_ACCOUNT");
		boolean _b2 = db.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNT");
		boolean _b3 = db.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNTTWICE");
		boolean _b4 = db.tableIsExistNotCreateTable("TABLE_NAME_UNIONCONFIG");
		
		TalsaRenLogUtil.i(TalsaRen.TAG, "_:" + _b1);
		TalsaRenLogUtil.i(TalsaRen.TAG, "_:" + _b2);
		TalsaRenLogUtil.i(TalsaRen.TAG, "_:" + _b3);
		TalsaRenLogUtil.i(TalsaRen.TAG, "_:" + _b4);	

		// google支付过程中的log日志的存取
		Log_instace = LemonGamePurchaseLogSaveToFile.getInsatnce(context);
		instaceManage = LemonGamePurchaseLogManager.getInsatnce(context);
		//建立handler对象存放内容
		TalsaRenHandlerManage.TalsaRen_HandlerManage(context);
		// Reads the stored agreement flag under the key "000000". When the flag is set, or when
		// the agreement is shown after login instead, goInit runs at once.
		boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context,"000000");
		TalsaRenLogUtil.i(TalsaRen.TAG, "当前用户的UserAgree：" + flag);
		if (flag || TalsaRenUserAgreeShow.useragree_showin_loginafter) {
			goInit(context, callbackListener);
		} else {
			// The agreement dialog path runs goInit only when oncomplete reports code 0. Any other
			// code leaves the SDK uninitialized, and callbackListener is not invoked from here.
			TalsaRenUserAgree.talsaRenUserAgreeNotice_atInit(context, "000000",
					new IUseragreeListener() {
						@Override
						public void oncomplete(int code, String message) {
							if (code == 0) {
								goInit(context, callbackListener);
							}
						}
					});
		}

	}

	/**
	 * Starts the Google ad-id lookup and then starts ad tracking straight away without waiting for
	 * it. The tracking call can therefore run while LMGooggleID is still empty. callbackListener
	 * is passed on to TalsaRenAdstrack.initGet_adsTrack, which owns its completion.
	 */
	private static void goInit(final Context context, final IInitCallbackListener callbackListener) {
		// 初始化
		TalsaRenUtil.getLocalGoogleAdID(context, new TalsaRenUtil.LMgetLocalGoogleAdIdListener() {
			@Override
			public void onComplete(int code, String ID){
		       LMGooggleID = ID;
		       TalsaRenLogUtil.i(TalsaRen.TAG,"此时初始化拿到的googleID：" + LMGooggleID);
		   }
		});  //调用该函数的方法来获取googleID的值  google
		
		TalsaRenAdstrack.initGet_adsTrack(context, GAME_ID, UNION_ID, ActionNameOpen, callbackListener);// 广告统计值,激活广告统计
	}

	
	// 定义生命周期的回调
	public static void lemonSDKonstart(final Context context) {
		TalsaRenLogUtil.i(TalsaRen.TAG, "lemonSDKonstart");
		AppsFlyerLib.onActivityResume((Activity)context);
		try{
			// 生命周期的回调
			if (TalsaRenHandlerStart == null) {
				TalsaRenHandlerStart = new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// Message 103 forwards the start event to Chartboost on the handler's
						// thread, using the Activity captured when the handler was first built.
						case 103:
							TalsaRenLogUtil.i(TalsaRen.TAG, "onstart执行");
							// 获取当前主线程正在运行的线程
							TalsaRenLogUtil.i(TalsaRen.TAG, "chartboost_thread_start:"
									+ Thread.currentThread().getName());
							Chartboost.onStart((Activity)context);
							break;
						}
					}
				};
			}
		}catch(IllegalStateException e){
			
		}
		
	}

	/**
	 * Rebuilds the float view after a stop by posting the same what-10 message that createFlowView
	 * sends, using the stored server id and id list with the context given now. Any exception,
	 * including a null TalsaRenHandler, is swallowed.
	 */
	public static void lemonSDKonRestart(Context context) {
		TalsaRenLogUtil.i(TalsaRen.TAG, "lemonSDKonRestart");
		try {
			TalsaRenLogUtil.i(TalsaRen.TAG, "开始进入onRestart()方法");
			TalsaRenLogUtil.i(TalsaRen.TAG,floatViewIsHave);
			TalsaRenLogUtil.i(TalsaRen.TAG, floatViewServerID);
			// Both conditions are needed: the flag is set only by lemonSDKonStop, and the server
			// id only by createFlowView.
			if (floatViewIsHave == true && floatViewServerID != null) {
				android.os.Message msg = new android.os.Message();
				msg.what = 10;
				HashMap<String, Object> floatViewMap = new HashMap<String, Object>();
				floatViewMap.put("serverId", floatViewServerID);
				floatViewMap.put("idArrayList", floatidArrayList);
				floatViewMap.put("ctx", context);
				msg.obj = floatViewMap;
				TalsaRenHandler.sendMessage(msg);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Pauses AppsFlyer and tears down any float view, marking floatViewIsHave so that
	 * lemonSDKonRestart recreates it. If removeView throws, the catch also skips
	 * Chartboost.onStop.
	 */
	public static void lemonSDKonStop(Context context) {
		TalsaRenLogUtil.i(TalsaRen.TAG, "lemonSDKonStop");
		AppsFlyerLib.onActivityPause((Activity)context);
		try {
			if (floatView != null) {
				floatViewIsHave = true;
				TalsaRenLogUtil.i(TalsaRen.TAG, "floatview开始消失");
				floatView.removeView();
				// 将floatView消失的功能实现
				floatView = null;
			}
			TalsaRenLogUtil.i(TalsaRen.TAG, "开始进入onStop()方法");
			Chartboost.onStop((Activity)context);
		} catch (Exception e) {
		}

	}

	/**
	 * Adjust.onPause is called only when both the Adjust app token and environment are non-null.
	 * This guard is separate from the adjust_resume flag that lemonSDKonResume checks.
	 */
	public static void lemonSDKonPause(Context context) {
		TalsaRenLogUtil.i(TalsaRen.TAG, "lemonSDKonPause");
		AppsFlyerLib.onActivityPause((Activity)context);
		try {
			TalsaRenLogUtil.i(TalsaRen.TAG, "开始进入onPause()方法");
			Chartboost.onPause((Activity)context);
		} catch (Exception e) {
		}
		
		if (TalsaRenAdstrack.AdjustAppToken != null && TalsaRenAdstrack.AdjustEnvironment!= null){
			Adjust.onPause();
		}

	}

	/**
	 * Adjust.onResume runs here only after the handler's case 114 has set adjust_resume to 1. init
	 * resets that flag to 0, so resumes before message 114 skip Adjust.
	 */
	public static void lemonSDKonResume(final Context context) {
		TalsaRenLogUtil.i(TalsaRen.TAG, "lemonSDKonResume");
		AppsFlyerLib.onActivityResume((Activity)context);
		if(TalsaRenAdstrack.adjust_resume == 1){
			Adjust.onResume();
		}
		//广告生命周期的回调
		try {
			// 涉及到onResume的handler
			if (TalsaRenHandlerResume == null) {
				TalsaRenHandlerResume = new Handler() {

					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// 国外广告的回调
						case 112:
							TalsaRenLogUtil.i(TalsaRen.TAG,"开始进入onResume()方法");
							Chartboost.onResume((Activity)context);
							break;
							
						// Case 114 resumes Adjust once and sets adjust_resume, so later
						// lemonSDKonResume calls resume Adjust directly.
						case 114: //调用Adjust onresume方法
							Adjust.onResume();
							TalsaRenAdstrack.adjust_resume = 1;
							break;	
							
						// Case 106 activates Facebook app events only when a Facebook ad id has
						// been loaded. Otherwise the message is ignored.
						case 106:
							
							if (TalsaRenAdstrack.AdId_fb != null) {
								TalsaRenLogUtil.i(TalsaRen.TAG, "fb ad begin.");
								TalsaRenLogUtil.i(TalsaRen.TAG, "fb ad_id:" + TalsaRenAdstrack.AdId_fb);
								AppEventsLogger.activateApp(context, TalsaRenAdstrack.AdId_fb);
    							AppEventsLogger logger = AppEventsLogger.newLogger(context);
    						    logger.logEvent("fb_mobile_activate_app");
							}
							
							break;

						}

					}
				};
				}
		}catch (Exception e) {
		}
		
	}

	/**
	 * Handles only request codes 1000, 1001 and 1002, which are declared locally here. Code 1000
	 * with RESULT_OK reads the picked account name and passes it to getUsername. Codes 1001 and
	 * 1002 require RESULT_OK and a non-null data, and then rerun the login task with that account
	 * name. Any other code is ignored.
	 */
	public static void lemonSDKonActivityResult(int requestCode,int resultCode,Intent data){
		TalsaRenLogUtil.i(TalsaRen.TAG, "lemonSDKonActivityResult");
		int REQUEST_CODE_PICK_ACCOUNT = 1000;
        int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
        int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
		String email=null;
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
        	Log.e("kakao", "REQUEST_CODE_PICK_ACCOUNT");
            if (resultCode == Activity.RESULT_OK) {
                email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Log.e("kakao", "RESULT_OK--email:"+email);
                TalsaRenGoogleLogin.getInstance().getUsername(email);
            }
            
        } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                && resultCode == Activity.RESULT_OK) {
            // Receiving a result that follows a GoogleAuthException, try auth again
        	if(data==null)return;
            if (resultCode == Activity.RESULT_OK) {
                // Receiving a result from the AccountPicker
                email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Log.e("talsaren", "re-email:"+email);
                TalsaRenGoogleLogin.getInstance().getTask(email).execute();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                // Notify users that they must pick an account to proceed.
            }
		}
        
  }
	
	/**
	 * Chartboost.onDestroy runs first inside the try, so if it throws, the handler clearing,
	 * database close and IAB dispose below are all skipped silently. The handlers themselves stay
	 * assigned; only their queued messages are removed.
	 */
	public static void lemonSDKonDestory(Context context) {	
		
		TalsaRenLogUtil.i(TalsaRen.TAG, "lemonSDKonDestory");
		TalsaRenLogUtil.i(TalsaRen.TAG, "当前的activity：" + context);
		try {
			TalsaRenLogUtil.i(TalsaRen.TAG, "开始进入onDestroy()方法");
			Chartboost.onDestroy((Activity)context);
			if(TalsaRenHandler != null){
				TalsaRenHandler.removeCallbacksAndMessages(null);
			}
			if(TalsaRenHandlerStart != null){
				TalsaRenHandlerStart.removeCallbacksAndMessages(null);
			}
			if(TalsaRenHandlerResume != null){
				TalsaRenHandlerResume.removeCallbacksAndMessages(null);
			}
			// Nulling the spinners drops the references without dismissing them.
			if(mSpinner != null){
				mSpinner = null;
			}
			if(mSpinner_googleplay != null){
				mSpinner_googleplay = null;
			}
			if(db != null){
				db.close();
				db = null;
			}
			if(mHelper != null){
				mHelper.dispose();    
				mHelper = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the logo video Activity and passes the orientation flag under
	 * TalsaRenVideoViewActivity.KEY_SCREEN_ORIENTATION.
	 */
	public static void playLemonLogo(Context context,Boolean bScreenOrientationVertical){
		Intent intent = new Intent(context,TalsaRenVideoViewActivity.class);
		intent.putExtra(TalsaRenVideoViewActivity.KEY_SCREEN_ORIENTATION, bScreenOrientationVertical);
		context.startActivity(intent);
	}
	
	/* 通用悬浮窗口  createFlowView */
	public static void createFlowView(final Context context,String serverId,ArrayList<Integer> idArrayList, ILemonFloatViewListener floatViewListener){
		TalsaRenLogUtil.i(TalsaRen.TAG, "开始进入创建floatView方法");
		TalsaRenLogUtil.i(TalsaRen.TAG, "开始进入创建floatView方法的context：" + context);
		iLemonFloatViewListener = floatViewListener;
		floatViewServerID = serverId;
		floatidArrayList = idArrayList;
		android.os.Message msg = new android.os.Message();
		msg.what = 10;  
		HashMap<String, Object> floatViewMap = new HashMap<String, Object>();
		floatViewMap.put("serverId", serverId);
		floatViewMap.put("idArrayList", idArrayList);
		floatViewMap.put("ctx", context);
		msg.obj = floatViewMap;
		TalsaRenHandler.sendMessage(msg);
	}
	/**
	 * Removes and nulls the current float view. It leaves floatViewIsHave and the stored server id
	 * untouched, so a later restart can still repost creation.
	 */
	public static void removeFlowView(Context context){
		TalsaRenLogUtil.i(TalsaRen.TAG, "floatview开始准备移除");
		TalsaRenLogUtil.i(TalsaRen.TAG, "floatview开始准备移除的context:" + context);
		if (floatView != null) {
			TalsaRenLogUtil.i(TalsaRen.TAG, "floatview开始移除");
			floatView.removeView();
			// 将floatView消失的功能实现
			floatView = null;
		}
	}
	
		// 追踪角色创建
		public static void lemonSDKTrackCreateRole() {
			
			if (TalsaRenAdstrack.DorlaTroEventID != null) {
				TalsaRenLogUtil.i(TalsaRen.TAG, "开始追踪角色");
				TalsaRenLogUtil.i(TalsaRen.TAG, TalsaRenAdstrack.DorlaTroEventID);
				Track.event(Integer.parseInt(TalsaRenAdstrack.DorlaTroEventID));
			}

		};
	
	// 登录 login
		public static void login(final Context context, String username,
				String password, final ILoginListener loginListener) {

		Bundle parameters = new Bundle();
			parameters.putString("username", username);
			parameters.putString("password", password);
		    // The device id is preferred as udid, and the MAC address is used only when
		    // getLocalDeviceId returns null.
		    if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil
					.getLocalDeviceId(context));
		    } else {
			parameters.putString("udid", TalsaRenUtil
					.getLocalMacAddress(context));
		    }
			parameters.putString("udid2", LMGooggleID);
			parameters.putString("product_id", GAME_ID);
			parameters.putString("union_id", UNION_ID);
            parameters.putString("child_union_id", UNION_SUB_ID);
            parameters.putString("game_code", GAMECODE);
            parameters.putString("v","Android2.0.0");
            parameters.putString("user_lang", USER_LANG);
		    asyncRequest(TalsaRenURLMessage.API_LOGIN_URL, parameters, "POST",
				new TalsaRen.IRequestListener() {

					@Override
					public void onComplete(int code, String message, String data) {
						// 登录成功后获得的user_id和token保存起来，便于后面支付使用
						try {
							JSONObject jsonObject = TalsaRenUtil.parseJson(data);
							String userid = jsonObject.getString("user_id");
							String token = jsonObject.getString("sign");
							TalsaRen.LOGIN_AUTH_USERID = userid;
							TalsaRen.LOGIN_AUTH_TOKEN = token;
						} catch (Exception ex) {
							TalsaRenUtil.logd(TalsaRen.TAG,
									":Parse Json error:"
											+ ex.getMessage());
						}
						loginListener.onComplete(code, message, data);

					}

					@Override
					public void onIOException(IOException ex) {
						loginListener.onComplete(-2, ex.getMessage(), null);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
						loginListener.onComplete(-3, ex.getMessage(), null);
					}

					@Override
					public void onMalformedURLException(MalformedURLException ex) {
						loginListener.onComplete(-4, ex.getMessage(), null);
					}

				});

	}

	// 通过username和password注册的方法
		public static void regist(final Context context, String username,
				String password, final ILoginListener loginListener) {

			Bundle parameters = new Bundle();
			parameters.putString("username", username);
			parameters.putString("password", password);
		    if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil
					.getLocalDeviceId(context));
		    } else {
			parameters.putString("udid", TalsaRenUtil
					.getLocalMacAddress(context));
		    }
			parameters.putString("udid2", LMGooggleID);
			parameters.putString("product_id", GAME_ID);
			parameters.putString("union_id", UNION_ID);
            parameters.putString("child_union_id", UNION_SUB_ID);
            parameters.putString("game_code", GAMECODE);
            parameters.putString("v","Android2.0.0");
            parameters.putString("user_lang", USER_LANG);
            asyncRequest(TalsaRenURLMessage.API_REGIST_URL, parameters, "POST",	new TalsaRen.IRequestListener() {
					@Override
					public void onComplete(int code, String message, String data) {
						// 注册成功后获得的user_id和token保存起来，便于后面支付使用
						if(code == 0){
							TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID, TalsaRen.ActionNameRegist);// 用户名注册信息广告	
						    try {
						    	JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						    	String userid = jsonObject.getString("user_id");
						    	String token = jsonObject.getString("sign");
						    	TalsaRen.LOGIN_AUTH_USERID = userid;
						    	TalsaRen.LOGIN_AUTH_TOKEN = token;
						    } catch (Exception ex) {
						    	TalsaRenUtil.logd(TalsaRen.TAG,
										":Parse Json error:"
												+ ex.getMessage());
						    			}
						    	}
						loginListener.onComplete(code, message, data);

					}

					@Override
					public void onIOException(IOException ex) {
						loginListener.onComplete(-2, ex.getMessage(), null);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
						loginListener.onComplete(-3, ex.getMessage(), null);
					}

					@Override
					public void onMalformedURLException(MalformedURLException ex) {
						loginListener.onComplete(-4, ex.getMessage(), null);
					}

				});

	}
	
	/**
	 * 
	 * 绑定帐号 bind
	 * 
	 */
	public static void bind(final Context context, final String username,
			final String password, final String udid,
			final IBindAccountListener bind_accountListener) {
		
		Bundle parameters = new Bundle(); 
		parameters .putString("mob_id", udid);
		parameters .putString("username", username);
		parameters .putString("password", password);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
		parameters.putString("udid2", TalsaRen.LMGooggleID);
        parameters.putString("child_union_id", UNION_SUB_ID);
        parameters.putString("game_code", GAMECODE);
        parameters.putString("v","Android2.0.0");
        parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
        parameters.putString("user_lang", USER_LANG);
        
            asyncRequest(TalsaRenURLMessage.BIND_ACCOUNT, parameters, "POST",
                new TalsaRen.IRequestListener() {

                    @Override
                    public void onComplete(int code, String message, String data) {
                        // 绑定成功后获得的user_id和token保存起来，便于后面支付使用
                        try {
                            JSONObject jsonObject = TalsaRenUtil.parseJson(data);
                            String userid = jsonObject.getString("user_id");
                            String token = jsonObject.getString("sign");
                            TalsaRen.LOGIN_AUTH_USERID = userid;
                            TalsaRen.LOGIN_AUTH_TOKEN = token;
                        } catch (Exception ex) {
                            TalsaRenUtil.logd(TalsaRen.TAG,
                                    ":Parse Json error:"
                                            + ex.getMessage());
                        }
                        if(code == 0){
                        bind_accountListener.onComplete(code, message, data);
                        }else{
                        bind_accountListener.onComplete(code, message, "");	
                        }
                    }

					@Override
					public void onIOException(IOException ex) {
						bind_accountListener.onComplete(-2, ex.getMessage(), null);
						
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
						bind_accountListener.onComplete(-3, ex.getMessage(), null);
						
					}

					@Override
					public void onMalformedURLException(MalformedURLException ex) {
						bind_accountListener.onComplete(-4, ex.getMessage(), null);
						
					}

                });
		
	}

	// 设备自动注册
	public static void autoRegist(final Context context, final String udid,
			final ILoginListener loginListener) {

		Bundle parameters = new Bundle();
		parameters.putString("mob_id", udid);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
	        if (TalsaRenUtil.getLocalDeviceId(context) != null) {
		parameters.putString("udid", TalsaRenUtil
				.getLocalDeviceId(context));
	        } else {
		parameters.putString("udid", TalsaRenUtil
				.getLocalMacAddress(context));
	        }
		parameters.putString("udid2", LMGooggleID);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
        parameters.putString("child_union_id", UNION_SUB_ID);
        parameters.putString("game_code", GAMECODE);
        parameters.putString("clientVersion","Android2.0.0");
        parameters.putString("user_lang", USER_LANG);
		// The signature is md5 over the concatenation udid + GAMECODE + KEY. For udid "abc" and
		// GAMECODE "G1", the input is "abcG1" followed by the key.
		parameters
				.putString(
						"sign",
						TalsaRenUtil
								.md5(udid
										+ GAMECODE
										+ TalsaRenURLMessage.KEY));
        asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters, "POST",
				new TalsaRen.IRequestListener() {

					@Override
					public void onComplete(int code, String message, String data) {
						if(code==0){
							TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID,TalsaRen. UNION_ID, TalsaRen.ActionNameAutoRegist);// 自动注册广告跟踪
							try {
						    	JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						    	String userid = jsonObject.getString("user_id");
						    	String token = jsonObject.getString("sign");
						    	TalsaRen.LOGIN_AUTH_USERID = userid;
						    	TalsaRen.LOGIN_AUTH_TOKEN = token;
						    } catch (Exception ex) {
						    	TalsaRenUtil.logd(TalsaRen.TAG,
										":Parse Json error:"
												+ ex.getMessage());
						    			}
						    	}
						loginListener.onComplete(code, message, data);

					}

					@Override
					public void onIOException(IOException ex) {
					loginListener.onComplete(-2, ex.getMessage(), null);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
					loginListener.onComplete(-3, ex.getMessage(), null);
					}

					@Override
					public void onMalformedURLException(MalformedURLException ex) {
					loginListener.onComplete(-4, ex.getMessage(), null);
					}

				});

	}
	
	/**
	 * 
	 * 用来标记是否登陆
	 * 
	 */
	public static boolean isLogin()
	{
		if ((TalsaRen.LOGIN_AUTH_TOKEN == null)||(TalsaRen.LOGIN_AUTH_TOKEN.equals(""))) {
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * 更改密码
	 * 
	 */
	public static void changePwd(final Context context, String user_name,
			                     String password,String oldpwd,
			final IChangePwdListener change_pwdListener) {

			Bundle parameters = new Bundle();  //CHANGE_PWD
			parameters.putString("username", user_name);
			parameters.putString("password", password);
			parameters.putString("oldpwd", oldpwd);
			parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
			TalsaRenLogUtil.i(TalsaRen.TAG, "user_name:" + user_name);
			asyncRequest(TalsaRenURLMessage.CHANGE_PWD, parameters, "POST",
					new TalsaRen.IRequestListener() {

						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							change_pwdListener.onComplete(-4, ex.getMessage());
						}

						@Override
						public void onIOException(IOException ex) {
							change_pwdListener.onComplete(-2, ex.getMessage());
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException ex) {
							change_pwdListener.onComplete(-3, ex.getMessage());
						}

						@Override
						public void onComplete(int code, String message, String data) {
							// An exception thrown by the caller's listener is passed to
							// TalsaRenExceptionUtil instead of escaping on the request thread.
							try{
							TalsaRenLogUtil.i(TalsaRen.TAG, "change_pwd_code:" + code);
							TalsaRenLogUtil.i(TalsaRen.TAG, "change_pwd_msg:" + message);
							change_pwdListener.onComplete(code, message);
							}catch (Exception e) {
								TalsaRenExceptionUtil.handle(e);
								
							}
						}

					});
		

	}
	
	//论航中心
	public static void lemonLoginCenter(final Context context,final ILemonLoginCenterListener lemonLoginCenterListener){
		iLemonLoginCenterListener = lemonLoginCenterListener;
		android.os.Message msg = new android.os.Message();
		msg.what = 8;
		msg.obj = context;
		TalsaRenHandler.sendMessage(msg);
		
	}

	// 论航公告
	public static void lemonNotice(final Context context) {

		// 调用论航公告
		TalsaRenLemonNotice.talsaRenNotice(context);

	}

	/**
	 * Delegates to TalsaRenAddEventLog with the event code; the listener is completed there.
	 */
	public static void lemonAddEvent(final Context context,
			final int event_code,
			final ILemonAddEventLogListener lemonAddEventLog) {

		// 添加统计
		TalsaRenAddEventLog.talsaRenAddEventLog(context, event_code,
				lemonAddEventLog);

	}
	

	/**
	 * 进行facebook登陆对外的接口
	 */
	public static void facebookLogin(final Context context,final IFaceBookLoginListener facebook_loginListener)
	{
		if(TalsaRenAdstrack.AppId_fb != null)
		{
			//直接进行facebook的授权登陆
			judgeHttpOrSdkFacebook(context,facebook_loginListener);
		}else{
			//先判断sqlite当中是否存在facebook的配置数据
			if(!db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel)){
				//访问数据库当中的数据
				HashMap<String, Object> map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel);
				TalsaRenAdstrack.AppId_fb = map.get("number1").toString();
				TalsaRenAdstrack.APPSecret_fb = map.get("number2").toString();
				TalsaRenAdstrack.callbackurl_fb = map.get("number3").toString();
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取facebook数据：" + map.get("number1").toString());
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取facebook数据：" + map.get("number3").toString());
				judgeHttpOrSdkFacebook(context,facebook_loginListener);
			}	
		}		
		
	}
	
	//判断走HTTP还是走sdk
	private static void judgeHttpOrSdkFacebook(Context context, IFaceBookLoginListener facebook_loginlistener) {
		
		if(HTTPORSDK == 0){//facebook授权走sdk
			TalsaRenFacebookAuthForPublish facebookAuthForPublish = new TalsaRenFacebookAuthForPublish((Activity) context,facebook_loginlistener);
			facebookAuthForPublish.openSession();
		}else if(HTTPORSDK == 1){//facebook授权走http
			iFaceBookLoginListener = facebook_loginlistener;
			new TalsaRenFaceBookHttpAuthorizationObject((Activity)context, facebook_loginlistener).show();
		}
		
	}
	
	
	/**
	 * 
	 * 使用facebook分享的功能
	 * 
	 */
	public static void facebookShare(final Context context,String text,final IFacebookShareListener fb_shareListener) {
		
		if(TalsaRenAdstrack.AppId_fb != null)
		{
		  //直接进行facebook的分享功能
			judgeHttpOrSdkFacebookShare(context, text, fb_shareListener);
		}else{
				//先判断sqlite当中是否存在facebook的配置数据
			if(!db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel)){
				//访问数据库当中的数据
				HashMap<String, Object> map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel);
				TalsaRenAdstrack.AppId_fb = map.get("number1").toString();
				TalsaRenAdstrack.APPSecret_fb = map.get("number2").toString();
				TalsaRenAdstrack.callbackurl_fb = map.get("number3").toString();
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取facebook数据：" + map.get("number1").toString());
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取facebook数据：" + map.get("number3").toString());
				judgeHttpOrSdkFacebookShare(context, text, fb_shareListener);
			}	
		}						
	}
	private static void judgeHttpOrSdkFacebookShare(Context context, String text,
			final IFacebookShareListener facebook_sharelistener) {
		
		if(HTTPORSDK == 0){//facebook分享走sdk
			TalsaRenFaceBookShare.facebook_share(context, text, facebook_sharelistener);													
		}else if(HTTPORSDK == 1){//facebook分享走http
			iFaceBookShareListener = facebook_sharelistener;
			new TalsaRenFaceBookHttpShareObject((Activity)context, text, iFaceBookShareListener).show();
		}
		
	}
	
	/*
	 * facebookSharePic相片分享
	 * 
	 */
	// 上传图片后通过facebook sdk的分享对话框分享
	public static void facebookSharePicWithSdkDialog(final Context context,
			final String text, Bitmap bitmap, String bitmapName,
			final IFacebookShareListener fbShareListener) {

		if (TalsaRen.mSpinner == null) {
			TalsaRen.mSpinner = new ProgressDialog(context);
			TalsaRen.mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			TalsaRen.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			TalsaRen.mSpinner.setMessage("Loading...");
		}
		TalsaRen.mSpinner.show();
		// 上传图片文件得到对应的图片链接

		TalsaRenUploadBitmapFile.asyncRequestUpload(context,	TalsaRenURLMessage.PURCHASE_LOG_FILE, bitmap, bitmapName, new TalsaRen.IRequestUploadFbListener() {

					@Override
					public void onComplete(String response) {
						// Message 4 is posted on every reply before parsing, and again in the
						// JSONException branch. A non-numeric code throws NumberFormatException,
						// which the JSONException catch does not handle.
						android.os.Message pd_msg = new android.os.Message();
						pd_msg.what = 4;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);

						try {
							JSONObject jsonObject = new JSONObject(response);
							String codeString = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							Log.i(TAG, "uploadimageFile code=" + codeString
									+ ",message=" + message);
							int code = Integer.parseInt(codeString);
							if (code == 0) {
								String data = jsonObject.getString("data");
								JSONObject jsonObject2 = new JSONObject(data);
								String imageLink = jsonObject2
										.getString("file_link");
								Log.i(TAG,
										"uploadimageFile imageLink="
												+ imageLink);
								TalsaRenFacebookShareDialogForPublish facebookShareDialogForPublish = new TalsaRenFacebookShareDialogForPublish(
										(Activity) context, text, imageLink,
										fbShareListener);
								facebookShareDialogForPublish.openSession();
							} else {
								fbShareListener.onComplete(code, message);
							}

						} catch (JSONException e) {
							android.os.Message exception_msg = new android.os.Message();
							exception_msg.what = 4;
							TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
							e.printStackTrace();
							// A malformed reply is reported to the listener as code -1 with the
							// parser's message.
							fbShareListener.onComplete(-1, e.getMessage());
						}

					}
				});
	}

	// 直接使用api分享相片
	public static void facebookSharePicWithApi(final Context context,
			final String text, Bitmap bitmap, String bitmapName,
			final IFacebookShareListener fbShareListener) {
		// 上传图片文件得到对应的图片链接

		TalsaRenUploadBitmapFile.asyncRequestUpload(context,	TalsaRenURLMessage.PURCHASE_LOG_FILE, bitmap, bitmapName, new TalsaRen.IRequestUploadFbListener() {

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String codeString = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							Log.i(TAG, "uploadimageFile code=" + codeString
									+ ",message=" + message);
							int code = Integer.parseInt(codeString);
							if (code == 0) {
								String data = jsonObject.getString("data");
								JSONObject jsonObject2 = new JSONObject(data);
								String imageLink = jsonObject2
										.getString("file_link");
								Log.i(TAG,
										"uploadimageFile imageLink="
												+ imageLink);
								TalsaRenFacebookShareForPublish facebookShareForPublish = new TalsaRenFacebookShareForPublish(
										(Activity) context, text, imageLink,
										fbShareListener);
								facebookShareForPublish.openSession();
							} else {
								fbShareListener.onComplete(code, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							fbShareListener.onComplete(-1, e.getMessage());
						}

					}
				});

	}

	// 分享带链接的相片
	// 图片链接需自己上传获取，传给这个方法以便分享
	public static void facebookShareWithLink(final Context context,
			String text, String picLink,
			final IFacebookShareListener fbShareListener) {
		TalsaRenFacebookShareForPublish facebookShareForPublish = new TalsaRenFacebookShareForPublish(
				(Activity) context, text, picLink, fbShareListener);
		facebookShareForPublish.openSession();
	}

	// 完成在主线程弹出twitter授权框
	public static void handleTwitterHandler(final Context context,
			final String shareText, final Bitmap bitmap) {
		twitterHandler = null; // a handler kept from an earlier call would show that call's text and bitmap
		if (twitterHandler == null) {
			TalsaRenLogUtil.i(TalsaRen.TAG, "popup_handler is NULL");
			twitterHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// The authorization dialog reports to iTwitterLoginListener, which
					// twitterHttpLogin sets just before building this handler.
					case TalsaRenTwitterHttpRequest.TWITTERAUTHORIZE:
						String url = (String) msg.obj;
						new TalsaRenTwitterHttpAuthorizationObject(
								(Activity) context, url,
								iTwitterLoginListener).show();
						break;
					case TalsaRenTwitterHttpRequest.TWITTERSHAREPIC:
						String urlShare = (String) msg.obj;
						new TalsaRenTwitterHttpSharePicObject(
								(Activity) context, urlShare, shareText,
								bitmap, iTwitterShareListener).show();
						break;
					case TalsaRenTwitterHttpRequest.TWITTERSHARESTATUS:
						String urlShareText = (String) msg.obj;
						new TalsaRenTwitterHttpShareStatusObject(
								(Activity) context, urlShareText, shareText,
								iTwitterShareListener).show();
						break;
					}

				}
			};
		}
	}
	
	
	/**
	 * Same dispatch as handleTwitterHandler, but keyed on the TalsaRenLemonTwitterHttpRequest
	 * constants. Authorization reports to TalsaRenLemonLoginCenter.ilemonLoginCenterListener
	 * instead of iTwitterLoginListener, while the share cases still use iTwitterShareListener.
	 */
	public static void LemonhandleTwitterHandler(final Context context,
			final String shareText, final Bitmap bitmap) {
		lemonTwitterHandler = null; // a handler kept from an earlier call would show its dialog on that call's screen
		if (lemonTwitterHandler == null) {
			TalsaRenLogUtil.i(TalsaRen.TAG, "lemonTwitterHandler is NULL");
			lemonTwitterHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case TalsaRenLemonTwitterHttpRequest.TWITTERAUTHORIZE:
						String url = (String) msg.obj;
						TalsaRenLogUtil.i(TalsaRen.TAG, "进入twitter授权");
						TalsaRenLogUtil.i(TalsaRen.TAG, "进入授权url:" + url);
						new TalsaRenLemonTwitterHttpAuthorizationObject(
								(Activity) context, url,
								TalsaRenLemonLoginCenter.ilemonLoginCenterListener).show();
						break;
					case TalsaRenLemonTwitterHttpRequest.TWITTERSHAREPIC:
						String urlShare = (String) msg.obj;
						new TalsaRenTwitterHttpSharePicObject(
								(Activity) context, urlShare, shareText,
								bitmap, iTwitterShareListener).show();
						break;
					case TalsaRenLemonTwitterHttpRequest.TWITTERSHARESTATUS:
						String urlShareText = (String) msg.obj;
						new TalsaRenTwitterHttpShareStatusObject(
								(Activity) context, urlShareText, shareText,
								iTwitterShareListener).show();
						break;
					}

				}
			};
		}
	}

	/*
	 * Twitter相关操作对外的接口 twitter登录 twitter相片、文本状态分享
	 */

	//msg_type=1 twitter登陆 msg_type=2 twitter相片分享 msg_type=3 twitter文本状态分享
	
	//1. twitter登录
	public static void twitterHttpLogin(final Context context,
			final ITwitterLoginListener twitterLoginListener) {
		iTwitterLoginListener = twitterLoginListener;
		handleTwitterHandler(context, "", null);
		// 请求token
		TalsaRenTwitterHttpRequest.twitterRequestForToken(context, TalsaRenTwitterHttpRequest.TWITTERAUTHORIZE);
	}

	// 2. twitter相片分享
	public static void twitterHttpSharePic(final Context context,
			final String shareText, final Bitmap bitmap,
			final ITwitterShareListener twitterShareListener) {
		//判断sqlite当中是否存在twitter的配置数据
		if(TalsaRenAdstrack.oauthConsumerKey_twitter == null){
			if(!db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.twitter_channel)){
				//访问数据库当中的数据
				TalsaRenLogUtil.i(TalsaRen.TAG, "sqlite中有twitter对应的数据");
				HashMap<String, Object> map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.twitter_channel);
				TalsaRenAdstrack.oauthConsumerKey_twitter = map.get("number1").toString();
				TalsaRenAdstrack.oauthConsumerSecret_twitter = map.get("number2").toString();
				TalsaRenAdstrack.oauthCallback_twitter = map.get("number3").toString();
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取twitter数据：" + map.get("number1").toString());
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取twitter数据：" + map.get("number3").toString());			
			}
		}
		iTwitterShareListener = twitterShareListener;
		handleTwitterHandler(context, shareText, bitmap);
		TalsaRenTwitterHttpRequest.twitterRequestForToken(context, TalsaRenTwitterHttpRequest.TWITTERSHAREPIC);
	}

	// 3. twitter文本状态分享
	public static void twitterHttpShareText(final Context context,
			final String shareText,
			final ITwitterShareListener twitterShareListener) {
		//判断sqlite当中是否存在twitter的配置数据
		if(TalsaRenAdstrack.oauthConsumerKey_twitter == null){
			if(!db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.twitter_channel)){
				//访问数据库当中的数据
				TalsaRenLogUtil.i(TalsaRen.TAG, "sqlite中有twitter对应的数据");
				HashMap<String, Object> map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.twitter_channel);
				TalsaRenAdstrack.oauthConsumerKey_twitter = map.get("number1").toString();
				TalsaRenAdstrack.oauthConsumerSecret_twitter = map.get("number2").toString();
				TalsaRenAdstrack.oauthCallback_twitter = map.get("number3").toString();
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取twitter数据：" + map.get("number1").toString());
				TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取twitter数据：" + map.get("number3").toString());			
			}
		}
		iTwitterShareListener = twitterShareListener;
		handleTwitterHandler(context, shareText, null);
		TalsaRenTwitterHttpRequest.twitterRequestForToken(context, TalsaRenTwitterHttpRequest.TWITTERSHARESTATUS);
	}
	
	/*
	 * Google+相关操作对外的接口 
	 */

	
    //googleplus
	public static void googlePlusHttpLogin(final Context context,
			final IGooglePlusLoginListener googlePlusLoginListener) {
		String url = TalsaRenGoogleHttpRequest.requestForCode(context, googlePlusLoginListener);
		new TalsaRenGoogleHttpAuthoOjbect((Activity)context,url,googlePlusLoginListener).show();
	}
	
	
	/**
	 * Routes by TalsaRenAdstrack.purchase_type: "iap" starts the Google Play Activity, and any
	 * other non-empty value opens the web payment page. An empty value only logs, so the listener
	 * is never called, and a null value throws NullPointerException on isEmpty.
	 */
	public static void LemonPurchase(final Context context, String pay_ext,
			String productId, final String serverId,
			final IPurchaseListener purchaseListener) {
		TalsaRenLogUtil.i(TalsaRen.TAG, "开始调用LemonPurchase方法");
		if (!TalsaRenAdstrack.purchase_type.isEmpty()) {  //如果purchase_type存在，才会走google/web的流程		
		if (TalsaRenAdstrack.purchase_type.equals("iap")) {
			TalsaRenLogUtil.i(TalsaRen.TAG, "选择了google充值");
			googlePlayV3(context, pay_ext, productId, serverId, purchaseListener);
		} else {
			TalsaRenLogUtil.i(TalsaRen.TAG, "选择了web充值");
			webPurchase((Activity)context, pay_ext, productId, serverId, purchaseListener);
		}
		}else{
			TalsaRenLogUtil.i(TalsaRen.TAG, "缺少purchase_type参数");
		}
	}
	
	//支持google充值
	public static void googlePlayV3(final Context context,String pay_ext, String productId, final String serverId,final IPurchaseListener googleplayv3Listener) {
		TalsaRenLogUtil.i(TalsaRen.TAG, "开始调用googlePlayV3()方法");
		TalsaRenLogUtil.i(TalsaRen.TAG, "被研发传进来的context对象：" + context);
		TalsaRenLogUtil.i(TalsaRen.TAG, ">>>>>>>>>>>>");
		TalsaRenLogUtil.i(TalsaRen.TAG, "开始调用google界面充值.");
		PURCHASE_LISTENER = googleplayv3Listener;
		Intent intent = new Intent(context, LemonGameGooglePlayV3Activity.class);
		// productId 为googleplay中的道具id，pay_ext 为厂商自定义参数，serverId 为区服
		intent.putExtra("productId", productId);
		intent.putExtra("pay_ext", pay_ext);
		intent.putExtra("serverId", serverId);
		context.startActivity(intent);
	}
	
	//支持web充值
	public static void webPurchase(final Activity context,String pay_ext, String item, String server_id,final IPurchaseListener web_purchaseListener) {
		PURCHASE_LISTENER = web_purchaseListener;
		String mcc = TalsaRenUtil.getLocalSimOperator(context);
		String network = TalsaRenUtil.getLocalNetwordTypeName(context);
		String mac = TalsaRenUtil.getLocalMacAddress(context);
		// 组装参数
		Bundle parameters = new Bundle();
		parameters.putString("item", item);
		parameters.putString("pid", GAME_ID);
		parameters.putString("sid", server_id);
		parameters.putString("mcc", mcc);
		parameters.putString("mac", mac);
		parameters.putString("network", network);
		parameters.putString("pay_ext", pay_ext);
		parameters.putString("v","Android2.0.0");
		parameters.putString("union_id", UNION_ID);
        parameters.putString("child_union_id", UNION_SUB_ID);
        parameters.putString("game_code", GAMECODE);
        parameters.putString("lang",GAME_LANG);
        parameters.putString("user_lang", USER_LANG);
        String url = TalsaRenURLMessage.WEB_USERCENTER_URL + "?uid=" + LOGIN_AUTH_USERID
					+ "&token=" + LOGIN_AUTH_TOKEN
                    +"&jumpto=/pay/mpay&"				
					+ TalsaRenUtil.encodeUrl(parameters);
        
        
		TalsaRenLogUtil.i(TalsaRen.TAG, "purchase_url:" + url);
		Intent intent = new Intent(context, TalsaRenWebviewPurchase.class);
		intent.putExtra("purchase_url", url);
		context.startActivity(intent);

	}
	
	//支持个人中心
	public static void webPersonCenter(final Context context,String serverId,String rid, final IWebPersonCenterListener person_centerListener) {
		web_Person_CenterListener = person_centerListener;
		String network = TalsaRenUtil.getLocalNetwordTypeName(context);
		Bundle parameters = new Bundle();
		parameters.putString("pid", GAME_ID);
		parameters.putString("uid", LOGIN_AUTH_USERID);
		parameters.putString("serverId", serverId);
		parameters.putString("token", LOGIN_AUTH_TOKEN);
		parameters.putString("clientVersion",ClientVersion);
		parameters.putString("SDKVersion","Android2.0.0");
		parameters.putString("rid", rid);
		parameters.putString("network", network);
        parameters.putString("user_lang", USER_LANG);
        parameters.putString("product_id",GAME_ID);
        parameters.putString("jumpto", "/user/email");
        String url = TalsaRenURLMessage.WEB_USERCENTER_URL + "?" + TalsaRenUtil.encodeUrl(parameters);
		Intent intent = new Intent(context, TalsaRenWebviewPersonCenter.class);
		intent.putExtra("personcenter_url", url);
		context.startActivity(intent);

	}
	
	
	//google<v3>
	//googleplay 支付的各种回调以及相关的引入变量
	public static void googleInAppPurchasev3(final Context context,
			final String productId, final String serverId,
			final String pay_ext) {

		try {
			// 支付等待框 mSpinner_googleplay
			TalsaRen.mSpinner_googleplay = new ProgressDialog(context);
			TalsaRen.mSpinner_googleplay
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			TalsaRen.mSpinner_googleplay.setMessage("Loading...");
			TalsaRen.mSpinner_googleplay.show();

			Log.d(TAG, "Creating IAB helper." + productId);
			// 网络没有取到googleplay的对应的数据时
			if (TalsaRenAdstrack.google_play_key == null) {
				// 从sqlite库当中去googleplay相应的数据
				if(!db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel)){
					TalsaRenLogUtil.i(TalsaRen.TAG, "sqlite中有googleplay对应的数据");
					//访问数据库当中的数据
					HashMap<String, Object> map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel);
					TalsaRenAdstrack.google_play_key = map.get("number1").toString();
					TalsaRenLogUtil.i(TalsaRen.TAG, "从数据库取googleplay数据：" + map.get("number1").toString());
				}
			} else {
				TalsaRenLogUtil.i(TalsaRen.TAG, "从网络取googleplay对应的数据");
				TalsaRenLogUtil.i(TalsaRen.TAG, "从网络取googleplay对应的数据：" + TalsaRenAdstrack.google_play_key);
			}

			// 调用IabHelper里的setup方法进行初始化工作
			mHelper = new IabHelper(context, TalsaRenAdstrack.google_play_key);

			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(true);
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				
				@Override
				public void onIabSetupFinished(IabResult result) {
					// When setup fails, message 2 is posted and the purchase is abandoned without
					// launching the flow.
					if (!result.isSuccess()) {
						Message pd_msg = new Message();
						pd_msg.what = 2;
						TalsaRenHandler.sendMessage(pd_msg);
						Log.d(TAG,
								"Problem setting up In-app Billing: " + result);
						return;
					}
					Log.d(TAG, "Setup successful.");
					// 透传pay_ext和serverId
					mHelper.launchPurchaseFlow((Activity) context, productId, 10001,
							new IabHelper.OnIabPurchaseFinishedListener() {
								@Override
								public void onIabPurchaseFinished(IabResult purchaseResult,
										Purchase purchase) {
									try {
										// Message 2 is posted for every purchase result,
										// successful or not, before the result is checked.
										android.os.Message pd_msg = new android.os.Message();
										pd_msg.what = 2;
										TalsaRenHandler.sendMessage(pd_msg);
										if (purchaseResult.isFailure()) {
											Log.d(TAG, "Error purchasing: " + purchaseResult);
											return;
										}
										if (verifyDeveloperPayload(purchase)) {
											Log.d(TAG, "Purchase successful,you have bought the "
													+ purchase.getSku()
													+ ".It will be consumed later.");
											mHelper.consumeAsync(purchase,
													new IabHelper.OnConsumeFinishedListener() {
														@Override
														public void onConsumeFinished(
																Purchase consumed,
																IabResult consumeResult) {
															try {
																// Only a successful consume records the purchase
																// time and currency and calls the server. A failed
																// consume posts message 2 again and leaves the
																// purchase unreported.
																if (consumeResult.isSuccess()) {
																	amount = consumed.getPurchaseTime();
																	pay_amount = String.valueOf(amount);
																	pay_currency = "google";
																	TalsaRenLogUtil.i(TalsaRen.TAG, "被消费的purchase之后：" + consumed);
																	// 消费成功后与服务器进行校验
																	TalsaRenGooglePlayV3_ConsumeFinish(
																			context, serverId,
																			consumed, pay_ext);
																} else {
																	Log.d(TAG, "Error while consuming: "
																			+ consumeResult);
																	android.os.Message fail_msg = new android.os.Message();
																	fail_msg.what = 2;
																	TalsaRenHandler.sendMessage(fail_msg);
																}
															} catch (Exception e) {
																TalsaRenExceptionUtil.handle(e);
															}
														}
													});
										}
									} catch (Exception e) {
										TalsaRenExceptionUtil.handle(e);
									}
								}
							}, "mypurchasetoken" + "|" + pay_ext + "|" + serverId);
				}
			});

		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}

	}


	/**
	 * Reports a consumed purchase to GOOGLEPLAYV3_CALLBACK_URL without a ticket. It sends the
	 * stored credentials, channel fields, cid 13, pay_amount and pay_currency from the consume
	 * step, and the purchase's sku, package, order id and token. The reply drives
	 * PURCHASE_LISTENER.
	 */
	public static void TalsaRenGooglePlayV3_ConsumeFinish(final Context context,final String serverId, final	com.iap.googleinapp.util.Purchase purchase,String pay_ext) {

		Log.d(TAG, "Consumption successful. Provisioning.");
		Bundle parameters = new Bundle();
		parameters.putString("uid", LOGIN_AUTH_USERID);
		parameters.putString("udid2", LMGooggleID);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
		parameters.putString("child_union_id", UNION_SUB_ID);
		parameters.putString("game_code", GAMECODE);
		parameters.putString("v", "Android2.0.0");
		parameters.putString("sign", LOGIN_AUTH_TOKEN);

		parameters.putString("pay_ext", pay_ext);
		parameters.putString("cid", "13");
		parameters.putString("pay_amount",pay_amount);
		parameters.putString("pay_currency", pay_currency);
		parameters.putString("server_id", serverId);
		parameters.putString("item", purchase.getSku());
		parameters.putString("package_name", purchase.getPackageName());
		parameters.putString("orderId", purchase.getOrderId());
		parameters.putString("token", purchase.getToken());
		parameters.putString("user_lang", USER_LANG);

		Log.i(TAG, "2222222222");
		Log.i(TAG, "uid:" + LOGIN_AUTH_USERID);
		Log.i(TAG, "product_id:" + GAME_ID);
		Log.i(TAG, "union_id:" + UNION_ID);
		Log.i(TAG, "child_union_id:" + UNION_SUB_ID);
		Log.i(TAG, "game_code:" + GAMECODE);
		Log.i(TAG, "sdk:" + "Android2.0.0");
		Log.i(TAG, "server_id:" + serverId);
		Log.i(TAG, "item:" + purchase.getSku());
		Log.i(TAG, "package_name:" + purchase.getPackageName());
		Log.i(TAG, "orderId:" + purchase.getOrderId());
		Log.i(TAG, "token:" + purchase.getToken());

		// 如果消费成功，将相关的信息发送到我们的服务器进行操作
		try {
			asyncRequestWithoutTicket(TalsaRenURLMessage.GOOGLEPLAYV3_CALLBACK_URL, parameters, "POST", new TalsaRen.IRequestWithoutTicketListener() {

									@Override
									public void onComplete(String response) {
										Log.d(TAG,
												"Response msg ==========================>>"
														+ response);
										// Dismissal happens on the request thread, before parsing.
										// It throws NullPointerException if lemonSDKonDestory has
										// already nulled the spinner; that exception is not caught
										// here.
										TalsaRen.mSpinner_googleplay.dismiss();
										try {
											JSONObject json_obj = new JSONObject(
													response);
											String code_str = json_obj
													.getString("code");
											String msg = json_obj
													.getString("message");
											Log.d(TAG, "code:" + code_str);
											Log.d(TAG, "msg:" + msg);
											int code = Integer
													.parseInt(code_str);
											// Code 0 reports success and finishes the Activity
											// passed in. Codes 104 and 105 report failure code 1
											// and then start a separate verification with sku,
											// package name and token. Any other code reports 1
											// only.
											if (code == 0) {
												TalsaRen.PURCHASE_LISTENER
														.onComplete(0,
																"支付成功");
												if (context != null) {
													((Activity) context)
															.finish();
												}
											} else if (code == 104 || code == 105) {
												TalsaRen.PURCHASE_LISTENER
														.onComplete(1,
																"支付失败");
												
												LemonGameGooglePurchaseVerify
														.LemonGameGooglePurchaseVerify(
																purchase.getSku(),
																purchase.getPackageName(),
																purchase.getToken());
											} else {
												TalsaRen.PURCHASE_LISTENER
														.onComplete(1,
																"支付失败");
											}
										} catch (Exception e) {
											TalsaRenExceptionUtil.handle(e);
										}
									}

									@Override
									public void onIOException(IOException ex) {
										// The three transport-error callbacks only print the stack
										// trace: the spinner stays up and PURCHASE_LISTENER is not
										// called.
										ex.printStackTrace();
									}

									@Override
									public void onFileNotFoundException(
											FileNotFoundException ex) {
										ex.printStackTrace();
									}

									@Override
									public void onMalformedURLException(
											MalformedURLException ex) {
										ex.printStackTrace();
									}
									
								});

		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}

	}

	// 目前不校验developer payload，总是返回true
	public static boolean verifyDeveloperPayload(com.iap.googleinapp.util.Purchase p) {
		p.getDeveloperPayload();
		return true;
	}


	// 异步请求封装

	public static void asyncRequestWithoutTicket(final String requestUrl,
			final Bundle parameters, final String httpMethod,
			final IRequestWithoutTicketListener requestListener) {

		if (requestUrl.equals("")) {
			TalsaRenLogUtil.i(TalsaRen.TAG, "Async request url is empty.");
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						String resp = TalsaRenUtil.openUrl(requestUrl,httpMethod, parameters, "");
						requestListener.onComplete(resp);
					} catch (FileNotFoundException ex) {
						TalsaRenLogUtil.i(TalsaRen.TAG, "onFileNotFoundException:"
								+ ex.getMessage());
						requestListener.onFileNotFoundException(ex);
					} catch (MalformedURLException ex) {
						TalsaRenLogUtil.i(TalsaRen.TAG, "MalformedURLException:"
								+ ex.getMessage());
						requestListener.onMalformedURLException(ex);
					} catch (IOException ex) {
						TalsaRenLogUtil.i(TalsaRen.TAG, "IOException:" + ex.getMessage());
						requestListener.onIOException(ex);
					}
				}
			}.start();
		}
	}

	// 异步请求封装

	public static void asyncRequest(final String requestUrl,final Bundle parameters, final String httpMethod,final IRequestListener requestListener) {

		if (requestUrl.equals("")) {
			TalsaRenLogUtil.i(TalsaRen.TAG, "Async request url is empty.");
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						
						// 非ticket流程
						if (TalsaRenAdstrack.LemonRsaORNot == 0) {
							String resp = TalsaRenUtil.openUrl(requestUrl,
									httpMethod, parameters, "");
							TalsaRenResponse tyr = new TalsaRenResponse(resp);
							int code = tyr.getCode();
							String message = tyr.getMessage();
							String data = tyr.getData();
							TalsaRenLogUtil.i(TalsaRen.TAG, "非 ticket response：" + code);
							TalsaRenLogUtil.i(TalsaRen.TAG, "非 ticket response：" + message);
							TalsaRenLogUtil.i(TalsaRen.TAG, "非 ticket response：" + data);
							requestListener.onComplete(code, message, data);
						} else if (TalsaRenAdstrack.LemonRsaORNot == 1) { // 当前处于RSA流程
 							
							int _code  = -1;
		                    String _message = "";
		                    String _sdata = "";
		                     
							JSONObject json_data = null;
							// 准备数据
							TalsaRenTicket ticket = new TalsaRenTicket();
							// In ticket mode, a non-empty uid is also copied onto the ticket. A
							// non-empty password is RSA-encrypted and replaces the plain one
							// inside the caller's Bundle, so the same Bundle must not be reused
							// expecting the plain password.
							if (parameters != null) {
								String uid = parameters.getString("uid");
								if (!TextUtils.isEmpty(uid)) {
									ticket.setUid(uid);
								}
								String password = parameters.getString("password");
								if (!TextUtils.isEmpty(password)) {
									// PASSWORD 需要 RSA 编码
									String Pwd64base = TalsaRenRsa.rsaEncrypt(password);
									parameters.remove("password");
									parameters.putString("password", Pwd64base);
								}
							}

							ticket.setParams(parameters);

							// The ticket JSON is the only field sent; the individual parameters
							// travel inside it.
							Bundle ticketBundle = new Bundle();
							ticketBundle.putString("ticket", ticket.toJson());
							String response = TalsaRenUtil.openUrl(requestUrl,	httpMethod, ticketBundle, "");
							TalsaRenLogUtil.i(TalsaRen.TAG, "sendTicket Response:" + response);
							
							try {
								JSONObject jsonObject = new JSONObject(response);
								JSONObject jsonObjectTicket = jsonObject.getJSONObject("ticket");

								// The reply must hold a ticket object with code, msg, ticket_sdata
								// and ticket_sign. A missing field throws, and the catch below
								// then reports -1 with the exception message.
								_code = jsonObjectTicket.getInt("code");
								_message = jsonObjectTicket.getString("msg");
								_sdata = jsonObjectTicket.getString("ticket_sdata");
								String sign = jsonObjectTicket.getString("ticket_sign");
								
								// Code 130 passes the raw ticket_sdata to the listener without
								// checking the signature.
								if(_code == 130){
									requestListener.onComplete(_code, _message, _sdata);
								}else{
								String sDataToSign = TalsaRenTicket.extractTicketSdata(response);
								// The expected sign is md5(cert + sdata + code + msg), where the
								// sdata is cut from the raw response text rather than
								// re-serialized. For code 0 and msg "ok", the input is cert +
								// sdata + "0" + "ok".
								String mySign = TalsaRenUtil.md5(TalsaRenTicket.cert+ sDataToSign + _code + _message);
								TalsaRenLogUtil.i(TalsaRen.TAG, "服务器 md5Source：" + sDataToSign + _code + _message);
								TalsaRenLogUtil.i(TalsaRen.TAG, "服务器sign：" + sign);
								TalsaRenLogUtil.i(TalsaRen.TAG, "客户端sign：" + mySign);

								if (sign.equals(mySign)) {
									TalsaRenLogUtil.i(TalsaRen.TAG, "验证签名成功");

									JSONObject json_sdata = new JSONObject(_sdata);
									String data = json_sdata.getString("data");
									TalsaRenLogUtil.i(TalsaRen.TAG, "解析之后得到的data:" + data);

									// A data value of "[]" is reported as an empty string. Any
									// other value must parse as a JSON object; an array or plain
									// string throws and ends in -1.
									if (data.equals("[]")) {
										requestListener.onComplete(_code,
												_message, "");
									} else {
										JSONObject json_s = new JSONObject(data);
										TalsaRenLogUtil.i(TalsaRen.TAG, "json_s:" + json_s);
										requestListener.onComplete(_code,
												_message, json_s.toString());
									} 
								} else {
									// A signature mismatch replaces the server's code and message
									// with -1 and a fixed message, and the data is empty.
									_code = -1;
									_message = "验证签名失败";
									TalsaRenLogUtil.i(TalsaRen.TAG, "验证签名失败");
									requestListener.onComplete(_code, _message,"");
								}
								TalsaRenLogUtil.i(TalsaRen.TAG, "ticket response："+ _code);
								TalsaRenLogUtil.i(TalsaRen.TAG, "ticket response："+ _message);
								TalsaRenLogUtil.i(TalsaRen.TAG, "ticket response："+ _sdata);
							   }
							} catch (Exception e) {
								// This catch also covers exceptions thrown by the listener inside
								// the try, so a throwing onComplete is followed by a second
								// onComplete with -1.
								requestListener.onComplete(-1, e.getMessage(),"");
							}

						}
					} catch (FileNotFoundException ex) {
						TalsaRenLogUtil.i(TalsaRen.TAG, "onFileNotFoundException:" + ex.getMessage());
						requestListener.onFileNotFoundException(ex);
					} catch (MalformedURLException ex) {
						TalsaRenLogUtil.i(TalsaRen.TAG, "MalformedURLException:" + ex.getMessage());
						requestListener.onMalformedURLException(ex);
					} catch (IOException ex) {
						TalsaRenLogUtil.i(TalsaRen.TAG, "IOException:" + ex.getMessage());
						requestListener.onIOException(ex);
					}
				}
			}.start();
		}
	}
	
	/********LISTENER
	 * ***********************************************************************************************/

	public interface IInitCallbackListener {
		public abstract void onComplete(int code, String message);
	}
	
	public interface IUseragreeListener {
		public abstract void oncomplete(int code, String message);
	}
	
	public interface ILogoutListener {
		public abstract void onComplete(int code, String message);
	}
	
	public interface ILemonAddEventLogListener {
		public abstract void onComplete(int code, String message);
	}

	public interface ILoginListener {
		public abstract void onComplete(int code, String message, String data);

	}
	public interface IFacebookShareListener {
		public abstract void onComplete(int code, String message);

	}
	public interface ITwitterLoginListener
	{
		public abstract void onComplete(int code,String message,String oauthToken,String oauthVerifier);
	}
    
	public interface ITwitterShareListener{
		public abstract void onComplete(int code,String message);
	}
	
	public interface IGooglePlusLoginListener{
		public abstract void onComplete(int code,String message,String userID,String authToken);
	}
	public interface IPurchaseListener {
		public abstract void onComplete(int code, String message);
	}

	/**
	 * Contract used by asyncRequest. onComplete carries the server code, message and data string,
	 * or -1 for ticket parse and signature failures. The three exception callbacks are called
	 * instead of onComplete for transport failures.
	 */
	public interface IRequestListener {
		public abstract void onComplete(int code, String message, String data);

		public abstract void onIOException(IOException ex);

		public abstract void onFileNotFoundException(FileNotFoundException ex);

		public abstract void onMalformedURLException(MalformedURLException ex);
	}

	public interface IRequestUploadListener {
		public abstract void onComplete(int code, String message);
	}

	public interface IRequestUploadFbListener {
		public abstract void onComplete(String response);

	}

	/**
	 * Has the same three transport callbacks as IRequestListener, plus a JSON failure callback,
	 * and delivers a whole TalsaRenTicket instead of split fields.
	 */
	public interface ITicketRequestListener {
		public abstract void onComplete(TalsaRenTicket ticket);

		public abstract void onIOException(IOException ex);

		public abstract void onFileNotFoundException(FileNotFoundException ex);

		public abstract void onMalformedURLException(MalformedURLException ex);

		public abstract void onJSONException(JSONException ex);
	}

	public interface IWebPersonCenterListener {
		public abstract void oncomplete(int code, String message);
	}
	
	public interface ILemonFloatViewListener {
		public abstract void oncomplete(int code, String message);
	}
	
	/**
	 * The argument order differs from the other listeners: user id comes first and the code
	 * second, followed by token and message.
	 */
	public interface ILemonLoginCenterListener
	{
		public abstract void onComplete(String userId,int code,String token,String message);
	}
	
	public interface IBindAccountListener {
		public abstract void onComplete(int code, String message, String data);
	}
	public interface IChangePwdListener {
		public abstract void onComplete(int code, String message);
	}

	public interface IDialogListener {
		public abstract void onError(TalsaRenError e);
	}

	public interface IFaceBookLoginListener {
		public abstract void onComplete(int code, String message, String userId,String token);

	}
	
	/**
	 * Used by asyncRequestWithoutTicket, which passes the unparsed response body; the caller
	 * parses code, message and data itself, as TalsaRenGooglePlayV3_ConsumeFinish does.
	 */
	public interface IRequestWithoutTicketListener {
		public abstract void onComplete(String response);

		public abstract void onIOException(IOException ex);

		public abstract void onFileNotFoundException(
				FileNotFoundException ex);

		public abstract void onMalformedURLException(
				MalformedURLException ex);
	}
}
