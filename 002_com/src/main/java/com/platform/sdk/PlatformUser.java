/*
 * Implements IUser by delegating to the PlatformSDK singleton with the Activity given at
 * construction. The constructor runs SDK initialization at once, using the params from
 * UnionSDKInterface, so creating one triggers TalsaRen.init. The friend, kakao and more-games
 * methods are empty. IsMusic returns 2, IsShowMoreGames returns false and Extension returns "".
 */
package com.platform.sdk;

import android.app.Activity;

import com.bh.sdk.IUser;
import com.bh.sdk.LTEntity;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;

/**
 * 用户功能管理类
 */
public class PlatformUser implements IUser {

    private Activity context;

    public PlatformUser(Activity context) {
        this.context = context;
        // Initialization happens here, so TalsaRen is set up before login, pay or the other
        // delegated calls can run on this object.
        this.initSDK();
    }

    /**
     * Parses the config and initializes TalsaRen in one step; calling it again runs
     * TalsaRen.init again.
     */
    public void initSDK() {
        PlatformSDK.getInstance().initSDK(context, UnionSDKInterface.getInstance().getSDKParams());
    }


    @Override
    public void login() {
        PlatformSDK.getInstance().login(context);
    }

    @Override
    public void logout() {
        // Logout is only reported to the union layer by PlatformSDK with code 9.
        PlatformSDK.getInstance().logout(context);
    }

    @Override
    public boolean isltexitgame() {
        return PlatformSDK.getInstance().isltexitgame();
    }

    @Override
    public void exitgame() {
        PlatformSDK.getInstance().exitgame(context);
    }

    @Override
    public void accountcenter() {
        PlatformSDK.getInstance().accountcenter(context);
    }

    @Override
    public int IsMusic() {
        return 2;
    }

    @Override
    public void sendRoleInfo(RoleInfo roleinfo, LTEntity entity) {
        PlatformSDK.getInstance().sendRoleInfo(roleinfo, entity);
    }

    @Override
    public boolean IsShowMoreGames() {
        return false;
    }

    @Override
    public void getkakaofriends() {
    }

    @Override
    public void kakaocancel() {
    }

    @Override
    public void kakaomessagesetting() {
    }

    @Override
    public void MoreGames() {
    }

    @Override
    public String Extension() {
        return "";
    }

    @Override
    public void showwindowmanager(boolean isshow) {
        // Passing true has no effect; only false removes an existing float view.
        PlatformSDK.getInstance().showwindowmanager(context, isshow);
    }

    @Override
    public void getrightfriendslist() {
    }

}
