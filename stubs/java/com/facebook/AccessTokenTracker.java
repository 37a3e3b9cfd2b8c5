/*
 * Stand-in for the Facebook SDK 4.x's AccessTokenTracker (facebook-core; not on the build's class
 * path): told by AccessToken.setCurrentAccessToken while tracking (from construction, as the real
 * one, until stopTracking()).
 */
package com.facebook;

/**
 * Receives notifications of changes of the current access token.
 */
public abstract class AccessTokenTracker {

    protected AccessTokenTracker() {
        startTracking();
    }

    /**
     * Called when the current access token changes.
     */
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!AccessToken.TRACKERS.contains(this)) {
            AccessToken.TRACKERS.add(this);
        }
    }

    public void stopTracking() {
        AccessToken.TRACKERS.remove(this);
    }
}
