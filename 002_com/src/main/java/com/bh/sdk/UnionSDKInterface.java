/*
 * Keeps one shared instance that init binds to the game activity: init stores the activity, loads
 * the union config and builds the channel's lifecycle listener from that activity. The game
 * activity then forwards its lifecycle callbacks, and each forwarder passes a callback on only
 * when a listener exists, so callbacks that arrive before init do nothing. Config lookups go
 * through the stored SDKConfigData.
 */
package com.bh.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bh.sdk.utils.SDKTools;
import com.platform.sdk.PlatformActivity;

/**
 * Holds the game activity, the union config and the channel's lifecycle listener; the activity
 * forwards its lifecycle here.
 */
public class UnionSDKInterface {

	private static UnionSDKInterface instance;

	private Activity context;
	private SDKConfigData sdkParams;
	private IActivityListener activityListener;

	private UnionSDKInterface()
	{
	}

	public static UnionSDKInterface getInstance()
	{
		// Created on the first request and kept for the process; every later call returns the same
		// object.
		if(null == instance)
		{
			instance = new UnionSDKInterface();
		}
		return instance;
	}

	public void init(Activity a)
	{
		context = a;
		// Reads the config asset now, so getGameID needs init to have run; before init sdkParams
		// is null.
		sdkParams = new SDKConfigData(a);
		activityListener = new PlatformActivity(a);
	}

	public Activity getContext()
	{
		return context;
	}

	public SDKConfigData getSDKParams()
	{
		return sdkParams;
	}

	/** The game's product ids are the store's ids. */
	public String getChannelProductid(String productId)
	{
		return productId;
	}

	public String getGameID()
	{
		// A missing LTgameID key yields "" rather than null.
		return sdkParams.getString("LTgameID");
	}

	public String getCurrChannel()
	{
		// Reads the channel id from a freshly loaded config rather than from sdkParams, so it
		// needs only context to be set.
		return SDKTools.GetCPSID(context);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(null != activityListener) activityListener.onActivityResult(requestCode, resultCode, data);
	}

	public void onPause()
	{
		if(null != activityListener) activityListener.onPause();
	}

	public void onStart()
	{
		if(null != activityListener) activityListener.onStart();
	}

	public void onResume()
	{
		if(null != activityListener) activityListener.onResume();
	}

	public void onNewIntent(Intent intent)
	{
		if(null != activityListener) activityListener.onNewIntent(intent);
	}

	public void onStop()
	{
		if(null != activityListener) activityListener.onStop();
	}

	public void onDestroy()
	{
		if(null != activityListener) activityListener.onDestroy();
	}

	public void onRestart()
	{
		if(null != activityListener) activityListener.onRestart();
	}

	public void onBackPressed()
	{
		if(null != activityListener) activityListener.onBackPressed();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if(null != activityListener) activityListener.onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration config)
	{
		if(null != activityListener) activityListener.onConfigurationChanged(config);
	}
}
