/*
 * Declares a package handler set up with an activity handler, a context and a paused flag. Callers
 * add packages, drive sending of the first and next ones, pause or resume sending, and pass back
 * JSON responses.
 */
package com.sdk.adjust;

import android.content.Context;

import org.json.JSONObject;

public interface IPackageHandler {
    public void init(IActivityHandler activityHandler,
                     Context context,
                     boolean startPaused);

    public void addPackage(ActivityPackage activityPackage);

    public void sendFirstPackage();

    public void sendNextPackage();

    public void closeFirstPackage();

    public void pauseSending();

    public void resumeSending();

    public String getFailureMessage();

    public void finishedTrackingActivity(JSONObject jsonResponse);

    public void sendClickPackage(ActivityPackage clickPackage);
}
