/*
 * Declares an attribution handler that is set up with an activity handler and a package, may start
 * paused, and requests attribution and checks JSON responses.
 */
package com.sdk.adjust;

import org.json.JSONObject;

public interface IAttributionHandler {
    public void init(IActivityHandler activityHandler,
                     ActivityPackage attributionPackage,
                     boolean startPaused);

    public void getAttribution();

    public void checkAttribution(JSONObject jsonResponse);

    public void pauseSending();

    public void resumeSending();
}
