/*
 * Declares a sender, bound to a package handler, for activity and click packages.
 */
package com.sdk.adjust;

public interface IRequestHandler {
    public void init(IPackageHandler packageHandler);

    public void sendPackage(ActivityPackage activityPackage);

    public void sendClickPackage(ActivityPackage activityPackage);
}
