/*
 * A lazily created singleton that wraps one IUser component and forwards each call to it. init()
 * asks ComponentFactory for the component; until then, or if the factory yields null, every call
 * falls back to its default. Void calls become no-ops. Queries return fixed values: true for the
 * exit-game and more-games checks, 2 for music, and an empty string for the extension. So init()
 * must run before the other methods can have any effect.
 */
package com.bh.sdk.components;

import com.bh.sdk.ComponentFactory;
import com.bh.sdk.IUser;
import com.bh.sdk.LTEntity;
import com.bh.sdk.RoleInfo;

public class UnionSDKUserInterface {


	
	private static UnionSDKUserInterface instance;
	
	/**
	 * Null until init() succeeds; every forwarding method checks it before use.
	 */
	private IUser userComponent;
	
	
	private UnionSDKUserInterface()
	{
	}
	
	public void init()
	{	
		// 1 selects the user component
		userComponent = (IUser)ComponentFactory.getInstance().initComponent(1);
		
	}
	
	public static UnionSDKUserInterface getInstance()
	{
		// The instance is created on the first call and reused afterwards; the constructor is
		// private, so this is the only way to obtain it.
		if(null == instance)
		{
			instance = new UnionSDKUserInterface();
		}
		return instance;
	}
	
	
	
	public void UnionSDKShowLoginView()
	{
		if(null != userComponent)
		{
			userComponent.login();
		}
		
	}
	
	public void UnionSDKLogout()
	{
		if(null != userComponent)
		{
			userComponent.logout();
		}
	}
	
	public void UnionSDKShowUserCenter()
	{
		if(null != userComponent)
		{
			userComponent.accountcenter();
		}

	}
	
	public void UnionSDKShowExitgame()
	{
		if(null != userComponent)
		{
			userComponent.exitgame();
		}
	}
	
	public void UnionSDKShowWindowManager(boolean isshow)
	{
		if(null != userComponent)
		{
			userComponent.showwindowmanager(isshow);
		}
	}
	
	public boolean UnionSDKIsLTExitGame()
	{
		// With no component this reports true, the same answer an exit-handling component would
		// give.
		return (null == userComponent)?true:userComponent.isltexitgame();
	}


	public void UnionSDKRoleInfo(RoleInfo roleinfo, LTEntity mLTIdData) {

		if(userComponent != null){
			userComponent.sendRoleInfo(roleinfo, mLTIdData);
		}
		
	}

	public int UnionSDKIsMusic() {
		
		// Returns 2 when no component is present; otherwise it returns whatever the component
		// reports.
		return (userComponent == null)?2:userComponent.IsMusic();
	}


	public boolean UnionSDKIsShowMoreGames() {
		
		return (userComponent == null)?true:userComponent.IsShowMoreGames();
	}

	public void UnionSDKMoreGames()
	{
		if(null != userComponent)
		{
			userComponent.MoreGames();
		}
	}

	public String UnionSDKExtension() {
		
		// An empty string, not null, is returned when there is no component.
		return (userComponent == null)?"":userComponent.Extension();
	}
	
	public void UnionSDKGetRightFriendsList() {
		if(null != userComponent){
			userComponent.getrightfriendslist();
		}

	}
	public void UnionSDKKakaoCancel() {
		if(null != userComponent){
			userComponent.kakaocancel();
		}

	}
	public void	UnionSDKKakaoMessageSetting() {
		if(null != userComponent){
			userComponent.kakaomessagesetting();
		}

	}
	public void UnionSDKGetKakaoFriends() {
		if(null != userComponent){
			userComponent.getkakaofriends();
		}

	}
	
}
