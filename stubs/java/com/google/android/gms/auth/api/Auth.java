/*
 * Stand-in for Google Play services' Auth (play-services-auth 16, pre-AndroidX; served only in
 * versions that pull AndroidX): the sign-in API and its entry point. See GoogleSignInApi for how
 * the account is configured (system properties stub.google.*).
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

/**
 * The entry point for Auth APIs.
 */
public final class Auth {

    /** The API to add to a GoogleApiClient for Google sign-in. */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    /** The Google sign-in API. */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
