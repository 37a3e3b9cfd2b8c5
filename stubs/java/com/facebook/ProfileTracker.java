/*
 * Stand-in for the Facebook SDK 4.x's ProfileTracker (facebook-core; not on the build's class
 * path): told by Profile.setCurrentProfile while tracking (from construction, as the real one,
 * until stopTracking()).
 */
package com.facebook;

/**
 * Receives notifications of changes of the current profile.
 */
public abstract class ProfileTracker {

    protected ProfileTracker() {
        startTracking();
    }

    /**
     * Called when the current profile changes.
     */
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!Profile.TRACKERS.contains(this)) {
            Profile.TRACKERS.add(this);
        }
    }

    public void stopTracking() {
        Profile.TRACKERS.remove(this);
    }
}
