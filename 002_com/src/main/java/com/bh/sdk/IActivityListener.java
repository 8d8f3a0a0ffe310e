/*
 * Mirrors the Activity callbacks with the same signatures, so a host activity can forward each of
 * its own eleven calls unchanged; an implementer must supply all of them.
 */
package com.bh.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle calls that UnionSDKInterface hands on to the channel.
 */
public interface IActivityListener {

	public void onPause();

	public void onNewIntent(Intent intent);

	public void onStart();

	public void onResume();

	public void onRestart();

	public void onStop();

	public void onDestroy();

	public void onBackPressed();

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onSaveInstanceState(Bundle outState);

	public void onConfigurationChanged(Configuration config);
}
