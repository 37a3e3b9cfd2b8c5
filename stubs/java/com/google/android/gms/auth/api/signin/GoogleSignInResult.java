/*
 * Stand-in for Google Play services' GoogleSignInResult (play-services-auth 16, pre-AndroidX;
 * served only in versions that pull AndroidX): success with an account, or a failure (cancelled).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * The result of a Google sign-in.
 */
public final class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /**
     * Whether the sign-in succeeded.
     */
    public boolean isSuccess() {
        return account != null;
    }

    /**
     * The signed-in account, or null when the sign-in failed.
     */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{" + status + "}";
    }
}
