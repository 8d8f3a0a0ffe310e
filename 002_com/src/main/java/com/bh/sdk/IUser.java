/*
 * Declares the user-account operations a component must provide; UnionSDKUserInterface holds one
 * implementation and forwards its calls to it.
 */
package com.bh.sdk;

public interface IUser {
	
	public void login();
	
	public void logout();
	public void sendRoleInfo(RoleInfo roleinfo, LTEntity mLtidData);
	
	public void exitgame();
	
	public void accountcenter();
	
	public void showwindowmanager(boolean show);
	
	public boolean isltexitgame();
	
	public int IsMusic();
	
	public boolean IsShowMoreGames();
	
	public void MoreGames();
	
	public String Extension();
	public void getrightfriendslist();
	
	public void kakaocancel();
	
	public void	kakaomessagesetting();
	
	public void getkakaofriends();
}
