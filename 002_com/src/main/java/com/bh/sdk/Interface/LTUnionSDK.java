package com.bh.sdk.Interface;

import android.app.Activity;

import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.UnionSDKListener;
import com.bh.sdk.components.UnionSDKUserInterface;
import com.platform.sdk.PlatformSDK;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * The game's entry to the union layer: calls go to the user component, results come back to the
 * game's UnionSDKListener.
 */
public class LTUnionSDK {

	private static LTUnionSDK instance;

	private Activity activity;
	private UnionSDKListener listener;
	/** The account of the last login, handed on with the role info. */
	private LTEntity entity;

	private LTUnionSDK()
	{
	}

	public static LTUnionSDK getInstance()
	{
		if(null == instance)
		{
			instance = new LTUnionSDK();
		}
		return instance;
	}

	public void LTUnionSDKListener(UnionSDKListener l)
	{
		listener = l;
	}

	/**
	 * Loads the config and registers the lifecycle listener before the user component is made,
	 * since making it starts the channel SDK's init.
	 */
	public void LTUnionSDKInit(Activity a)
	{
		activity = a;
		UnionSDKInterface.getInstance().init(a);
		UnionSDKUserInterface.getInstance().init();
	}

	public void LTUnionSDKShowLoginView()
	{
		UnionSDKUserInterface.getInstance().UnionSDKShowLoginView();
	}

	public void LTUnionSDKRoleInfo(RoleInfo r)
	{
		UnionSDKUserInterface.getInstance().UnionSDKRoleInfo(r, entity);
	}

	public void LTUnionSDKPay(LTProduct p)
	{
		// The game's pass-through extension serves as the order id
		if(null == p.getOrderId())
		{
			p.setOrderId(p.getExtension());
		}
		PlatformSDK.getInstance().pay(activity, p);
	}

	public boolean LTUnionSDKIsLTExitGame()
	{
		return UnionSDKUserInterface.getInstance().UnionSDKIsLTExitGame();
	}

	public void LTUnionSDKShowExitgame()
	{
		UnionSDKUserInterface.getInstance().UnionSDKShowExitgame();
	}

	public int LTUnionSDKIsMusic()
	{
		return UnionSDKUserInterface.getInstance().UnionSDKIsMusic();
	}

	public boolean LTUnionSDKIsShowMoreGames()
	{
		return UnionSDKUserInterface.getInstance().UnionSDKIsShowMoreGames();
	}

	public void LTUnionSDKMoreGames()
	{
		UnionSDKUserInterface.getInstance().UnionSDKMoreGames();
	}

	public void LTUnionSDKShowUserCenter()
	{
		UnionSDKUserInterface.getInstance().UnionSDKShowUserCenter();
	}

	public void LTUnionSDKShowWindowManager(boolean show)
	{
		UnionSDKUserInterface.getInstance().UnionSDKShowWindowManager(show);
	}

	public void LTUnionSDKLogout()
	{
		UnionSDKUserInterface.getInstance().UnionSDKLogout();
	}

	public void LTUnionSDKInitCallBack(int code, String msg)
	{
		if(null != listener)
		{
			listener.LTUnionSDKInitCallBack(code, msg);
		}
	}

	/**
	 * Builds the account from the pairs "userid" and "token" plus the configured game and channel.
	 */
	public void LTUnionSDKLoginCallBack(int code, String msg, ArrayList<NameValuePair> params)
	{
		String uid = null;
		String token = null;
		for(NameValuePair pair : params)
		{
			if("userid".equals(pair.getName()))
			{
				uid = pair.getValue();
			}else if("token".equals(pair.getName()))
			{
				token = pair.getValue();
			}
		}
		UnionSDKInterface union = UnionSDKInterface.getInstance();
		entity = new LTEntity(uid, token, union.getGameID(), union.getCurrChannel());
		if(null != listener)
		{
			listener.LTUnionSDKLoginCallBack(code, msg, entity);
		}
	}

	public void LTUnionSDKPayCallBack(int code, String msg)
	{
		if(null != listener)
		{
			listener.LTUnionSDKPayCallBack(code, msg);
		}
	}

	public void LTUnionSDKLogoutCallBack(int code, String msg)
	{
		if(null != listener)
		{
			listener.LTUnionSDKLogoutCallBack(code, msg);
		}
	}
}
