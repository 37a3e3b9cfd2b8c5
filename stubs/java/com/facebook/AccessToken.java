/*
 * Stand-in for the Facebook SDK 4.x's AccessToken (facebook-core; not on the build's class path):
 * the token of a stand-in login (see LoginManager). Setting the current token tells the
 * AccessTokenTrackers that are tracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An immutable access token for using Facebook APIs.
 */
public final class AccessToken {

    static final List<AccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<>();
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final List<String> permissions;

    /**
     * Stand-in constructor (the real one takes more).
     */
    public AccessToken(String accessToken, String userId, Collection<String> permissions) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Sets the current token and tells the tracking AccessTokenTrackers.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = currentAccessToken;
        currentAccessToken = accessToken;
        for (AccessTokenTracker tracker : TRACKERS) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
