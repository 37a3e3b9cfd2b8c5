/*
 * Stand-in for the Facebook SDK 4.x's Profile (facebook-core; not on the build's class path): the
 * profile of the stand-in account (see com.facebook.internal.StandInAccount). Setting the current
 * profile tells the ProfileTrackers that are tracking.
 */
package com.facebook;

import android.net.Uri;

import com.facebook.internal.StandInAccount;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The basic information of a Facebook user.
 */
public final class Profile {

    static final List<ProfileTracker> TRACKERS = new CopyOnWriteArrayList<>();
    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets the current profile to the one of the current access token's user, or null without a
     * token.
     */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            setCurrentProfile(null);
        } else if (currentProfile == null || !token.getUserId().equals(currentProfile.id)) {
            setCurrentProfile(new Profile(token.getUserId(), StandInAccount.firstName(), null,
                    StandInAccount.lastName(), StandInAccount.name(), null));
        }
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Sets the current profile and tells the tracking ProfileTrackers.
     */
    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        if (old != profile) {
            for (ProfileTracker tracker : TRACKERS) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
