/*
 * Stand-in for Google Play services' GoogleSignInOptions (play-services-auth 16, pre-AndroidX;
 * served only in versions that pull AndroidX): the builder the app calls. The options change
 * nothing: the stand-in account always has an id and, when configured, an e-mail address.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of Google sign-in.
 */
public final class GoogleSignInOptions {

    /**
     * The default options (user id and basic profile).
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /**
     * Builder of GoogleSignInOptions.
     */
    public static final class Builder {

        public Builder(GoogleSignInOptions googleSignInOptions) {
        }

        /**
         * Asks for an ID token for the given server client id.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        /**
         * Asks for the user's e-mail address.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
