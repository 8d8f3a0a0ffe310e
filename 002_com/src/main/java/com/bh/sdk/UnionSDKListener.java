/*
 * Callback contract for SDK results: each method receives an integer result code and a message.
 * metalslugActivity registers one anonymous implementation, which relays login and pay results to
 * Unity and acts on init, logout and exit codes.
 */
package com.bh.sdk;

public interface UnionSDKListener {

	//----------LT登录回调-------//
	public void LTUnionSDKLoginCallBack( int loginResult , String msg , LTEntity result);
	
	public void LTUnionSDKPayCallBack(int payResult, String msg);
	
	public void LTUnionSDKInitCallBack(int initResult , String msg);
	
	//退出游戏回调
	public  void LTUnionSDKExitgameCallBack(int exitResult, String msg);
	
	//退出账户回调
	public  void	LTUnionSDKLogoutCallBack(int logoutResult, String msg);	
	
	public  void LTUnionSDKGetKakaoFriendsCallBack(int logoutResult, String msg);
	
	public  void LTUnionSDKKakaoMessageSettingCallBack(int logoutResult, String msg);
	
	public  void LTUnionSDKKakaoCancelCallBack(int logoutResult, String msg);
}
