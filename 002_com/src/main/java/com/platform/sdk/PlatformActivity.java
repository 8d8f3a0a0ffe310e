/*
 * Forwards the wrapped Activity's lifecycle events to the PlatformSDK singleton, which hands each
 * one on to TalsaRen. onActivityResult passes its codes and intent without the Activity.
 * onNewIntent, onBackPressed, onSaveInstanceState and onConfigurationChanged do nothing.
 */
package com.platform.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bh.sdk.IActivityListener;

/**
 *         Activity生命周期相关回调接口继承类，为了将游戏中的实现IActivityListener的共通方法放到sdk中通用实现
 */
public class PlatformActivity implements IActivityListener {
    /**
     * Set once by the constructor and passed to every forwarded lifecycle call, so it must be the
     * Activity whose events arrive here.
     */
    private Activity context;

    public PlatformActivity(Activity context) {
        this.context = context;
    }

    @Override
    public void onPause() {
        PlatformSDK.getInstance().SDKonPause(context);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
        PlatformSDK.getInstance().SDKonStart(context);
    }

    @Override
    public void onResume() {
        PlatformSDK.getInstance().SDKonResume(context);
    }

    @Override
    public void onRestart() {
        PlatformSDK.getInstance().SDKonRestart(context);
    }

    @Override
    public void onStop() {
        PlatformSDK.getInstance().SDKonStop(context);
    }

    @Override
    public void onDestroy() {
        PlatformSDK.getInstance().SDKonDestroy(context);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Only the request code, result code and intent are forwarded; TalsaRen's result hook takes no
     * Activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSDK.getInstance().SDKonActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

}
