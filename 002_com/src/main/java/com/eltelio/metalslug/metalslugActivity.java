/*
 * Unity activity that bridges game scripts and the LT union SDK. onCreate stores static references
 * and calls PlatformInit, which registers a listener and then initializes the SDK. The init
 * callback sets isInited, and PlatformLogin checks it before it shows the login view. The static
 * Platform methods parse JSON strings into RoleInfo or LTProduct objects and pass them to
 * LTUnionSDK. Login and pay results come back through the listener and go to the Unity object
 * named by SetUnityHandler. Each lifecycle override forwards to UnionSDKInterface before calling
 * the superclass.
 */
package com.eltelio.metalslug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.UnionSDKListener;
import com.tools.libproject.data.JJJson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class metalslugActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static metalslugActivity _sInstance = null;
    /**
     * Used by PlatformInit as the init argument and by the exit callback to finish the activity.
     */
    static Activity activity;
    /**
     * Stays false until the init callback reports code 1; any other init code resets it to false.
     */
    static Boolean isInited = false;
    
    
    public static metalslugActivity getInstance()
    {
        return _sInstance;
    } 
    
    /**
     * Stays null until SetUnityHandler runs; while it is null, the login and pay callbacks build
     * their JSON but send nothing.
     */
    public static String _unityObjName = null;
    public void SetUnityHandler(String objName)
    {
    	Log(objName);
    	_unityObjName = objName;
    }
    
    
    //-------------DEBUG---------------
    private static String _logTag = "metaslug";
    private static void Log(String log)
    {
    	Log.d(_logTag, log);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        
        //initialize the instance
        _sInstance = this;
        // Both statics must be assigned before PlatformInit, because PlatformInit reads the static
        // activity field when it calls LTUnionSDKInit.
        activity = this;
        PlatformInit("");
    }
 //================================================================
    public static void PlatformInit(String initextension) {
    	// The listener is registered before LTUnionSDKInit is called, so it is in place for any
    	// callback the init produces.
    	LTUnionSDK.getInstance().LTUnionSDKListener(new UnionSDKListener() {		
			@Override
			public void LTUnionSDKLoginCallBack(int loginResult, String msg, LTEntity result) {
				Log("LTUnionSDKLoginCallBack");
				String UID = result.getUid();
				String Token = result.getToken();
				String gameid = result.getGameid();
				String channelid = result.getChannelid();
				// Every value is quoted as a string, and a null field concatenates as the text
				// null. For example, result 1 with UID 42 gives
				// {"LoginResult":"1","UID":"42",...}.
				String json = "{\"LoginResult\":\"" + loginResult + "\","+
							  "\"UID\":\"" + UID + "\","+
							  "\"Token\":\"" + Token + "\","+
							  "\"GameID\":\"" + gameid + "\","+
							  "\"ChannelID\":\""+ channelid+"\"}";
				Log("Login callback result: " + loginResult + ", UID: " + UID);
				
				Log("_unityObjName:" + _unityObjName);
				if(null != _unityObjName)
				{
					UnityPlayer.UnitySendMessage(_unityObjName, "onLoginResult", json);
				}
			}
			
			@Override
			public void LTUnionSDKPayCallBack(int payResult, String msg) {
				Log("LTUnionSDKPayCallBack");
				// Only the code is forwarded; msg is dropped. For example, code 0 yields
				// {"payResult":"0"}.
				String json="{\"payResult\":\""+payResult+"\"}";
				if(null != _unityObjName)
				{
					UnityPlayer.UnitySendMessage(_unityObjName, "onPayResult",json);
				}
			}
			
			@Override
			public void LTUnionSDKInitCallBack(int initResult, String msg) {
				switch(initResult)
				{
					// Only 1 counts as success.
					case 1:
						Log("LTUnionSDKInitCallBack");
						isInited = true;
						break;
					default:
						isInited = false;
						break;
				}
			}
			
			
			@Override
			public void LTUnionSDKLogoutCallBack(int logoutResult, String msg) {
				Log("LTUnionSDKLogoutCallBack");
				// Codes 9 and 10 are only logged; any other code is ignored.
				switch(logoutResult)
				{
					case 9:
						Log.e("LTUnionSDKLogoutCallBack", "退出账户成功:"+msg);
						break;
					case 10:
						Log.e("LTUnionSDKLogoutCallBack", "退出账户失败:"+msg);
						break;
				}
			}
			
			@Override
			public void LTUnionSDKExitgameCallBack(int exitResult,
					String msg) {
				Log("LTUnionSDKExitgameCallBack");
				switch(exitResult)
				{
					// Code 14 finishes the activity and then ends the process. Code 15 only logs,
					// and any other code is ignored.
					case 14:
						Log.e("LTUnionSDKExitgameCallBack", "退出游戏成功:"+msg);
						activity.finish();
						System.exit(0);
						break;
					case 15:
						Log.e("LTUnionSDKExitgameCallBack", "退出游戏失败:"+msg);
						break;
				}
				
			}

			// The three Kakao callbacks are empty, so their results are discarded.
			@Override
			public void LTUnionSDKGetKakaoFriendsCallBack(int logoutResult, String msg) {
				
			}

			@Override
			public void LTUnionSDKKakaoMessageSettingCallBack(int logoutResult,
					String msg) {
				
			}

			@Override
			public void LTUnionSDKKakaoCancelCallBack(int logoutResult, String msg) {
				
			}
		});
    	LTUnionSDK.getInstance().LTUnionSDKInit(activity);
    }
    
    public static void PlatformLogin(String logoinextension) {
		Log("PlatformLogin");
		// Until the init callback has reported success, this call only logs and the login view is
		// not shown.
		if(!isInited)
		{
			Log("统一sdk初始化失败,重新初始化");
		}else
		{
			LTUnionSDK.getInstance().LTUnionSDKShowLoginView();
		}
	}
    
    public static void PlatformRoleInfo(String rolejson) {
    	
    	Log.e("RoleInfo",rolejson);
    	// Each RoleInfo field is read from the JSON key of the same name. Sendtype is set to the
    	// literal text "sendtype", not read from the JSON.
    	JJJson RoleJson = new JJJson(rolejson);
    	RoleInfo roleinfo = new RoleInfo();
    	roleinfo.setSendtype("sendtype");
    	roleinfo.setPlayerid(RoleJson.JsonString("playerid"));
    	roleinfo.setRolename(RoleJson.JsonString("rolename"));
    	roleinfo.setRolelevel(RoleJson.JsonString("rolelevel"));
    	roleinfo.setViplevel(RoleJson.JsonString("viplevel"));
    	roleinfo.setServerid(RoleJson.JsonString("serverid"));
    	roleinfo.setServername(RoleJson.JsonString("servername"));
    	roleinfo.setLaborunion(RoleJson.JsonString("laborunion"));
		roleinfo.setRoleCreateTime(RoleJson.JsonString("roleCreateTime"));
		roleinfo.setRoleLevelMTime(RoleJson.JsonString("roleLevelMTime"));
		LTUnionSDK.getInstance().LTUnionSDKRoleInfo(roleinfo);
	}
    
    
    public static void PlatformPay(String payjson) {
    	Log("PlatformPay");
    	Log("productInfo:"+payjson);
    	// All product fields, including price, rate and buyNum, are passed on as strings read from
    	// keys of the same name.
    	JJJson PayJson = new JJJson(payjson);
    	LTProduct product = new LTProduct();
    	product.setProductId(PayJson.JsonString("productId"));
    	product.setProductName(PayJson.JsonString("productName"));
    	product.setProductDesc(PayJson.JsonString("productDesc"));
    	product.setPrice(PayJson.JsonString("price"));
    	product.setCoinNum(PayJson.JsonString("coinNum"));
    	product.setBuyNum(PayJson.JsonString("buyNum"));
		//交易币种
		product.setCurrency(PayJson.JsonString("currency"));
		//汇率
		product.setRate(PayJson.JsonString("rate"));
		product.setExtension(PayJson.JsonString("extension"));
    	LTUnionSDK.getInstance().LTUnionSDKPay(product);
	}
    

	public static boolean ISPlatformExitGame() {
		return LTUnionSDK.getInstance().LTUnionSDKIsLTExitGame();
	}
	
	public static void PlatformExitGame() {
		// When the SDK handles exit, its dialog is shown and the outcome arrives as code 14 or 15
		// in the exit callback. Otherwise the process ends at once.
		if(LTUnionSDK.getInstance().LTUnionSDKIsLTExitGame())
		{
			LTUnionSDK.getInstance().LTUnionSDKShowExitgame();
		}else
		{
			System.exit(0);
		}
	}

	public static String GetGameId() {
		// The game and channel IDs are read from UnionSDKInterface rather than LTUnionSDK.
		return UnionSDKInterface.getInstance().getGameID();
	}

	public static String GetCurrChannelId() {
		return UnionSDKInterface.getInstance().getCurrChannel();
	}


	public static int GetIsMusic() {
		
		return LTUnionSDK.getInstance().LTUnionSDKIsMusic();
	}


	public static boolean IsShowMoreGames() {
		
		return LTUnionSDK.getInstance().LTUnionSDKIsShowMoreGames();
	}


	public static void MoreGames() {
		LTUnionSDK.getInstance().LTUnionSDKMoreGames();
	}


	public static void PlatformAccountCenter() {
		LTUnionSDK.getInstance().LTUnionSDKShowUserCenter();
	}
	
	public static void PlatformShowWindowManager(boolean isshow)
	{
		LTUnionSDK.getInstance().LTUnionSDKShowWindowManager(isshow);
	}
	
	public static void PlatformLogout() 
	{
		LTUnionSDK.getInstance().LTUnionSDKLogout();
	}
	
	//=========================================================================
	//---------------------------生命周期调用接口-------------------------------
	//=========================================================================
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every lifecycle override in this group forwards the event to UnionSDKInterface first and
		// calls the superclass afterwards.
		UnionSDKInterface.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    protected void onPause() {
		UnionSDKInterface.getInstance().onPause();
		super.onPause();
	}
    
    protected void onStart() {
		UnionSDKInterface.getInstance().onStart();
		super.onStart();
	}
    
    
    protected void onResume() {
		UnionSDKInterface.getInstance().onResume();
		super.onResume();
	}

    protected void onNewIntent(Intent newIntent) {
		UnionSDKInterface.getInstance().onNewIntent(newIntent);
		super.onNewIntent(newIntent);
	}

    protected void onStop() {
		UnionSDKInterface.getInstance().onStop();
		super.onStop();
	}

    protected void onDestroy() {
		UnionSDKInterface.getInstance().onDestroy();
		super.onDestroy();
	}

    protected void onRestart() {
		UnionSDKInterface.getInstance().onRestart();
		super.onRestart();
	}
   
	public void onBackPressed() {
		
		UnionSDKInterface.getInstance().onBackPressed();
		// The superclass handles back after the SDK has seen it, so the default back behavior
		// still runs.
		super.onBackPressed();
	}
    
    protected void onSaveInstanceState(Bundle outState) {
		UnionSDKInterface.getInstance().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
    
    public void onConfigurationChanged(Configuration newConfig) {
		UnionSDKInterface.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
   
}
