/*
 * Stand-in for the Facebook SDK 4.x's LoginResult (facebook-common; not on the build's class
 * path).
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The result of a login.
 */
public final class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the new access token.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
