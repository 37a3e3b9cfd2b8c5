/*
 * Stand-in for Google Play services' GoogleSignInApi (play-services-auth 16, pre-AndroidX; served
 * only in versions that pull AndroidX). There is no Google account here: the account comes from
 * system properties.
 * - getSignInIntent: an intent for the sign-in screen (action com.google.android.gms.auth.GOOGLE_SIGN_IN,
 *   package com.google.android.gms); the app starts it for a result. Under Robolectric nothing
 *   answers it: a test hands a result back (e.g. shadowOf(activity).receiveResult(...)).
 * - getSignInResultFromIntent: whatever the result intent holds, the outcome is the configured
 *   account: stub.google.email, stub.google.name (display name: given name, a space, family name),
 *   stub.google.id, stub.google.photoUrl (optional). When none of email, name and id is set the
 *   sign-in reports cancelled (status 12501, SIGN_IN_CANCELLED); unset ones are "".
 * - signOut: succeeds (status 0), posted on the main looper.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The entry point to the Google sign-in API.
 */
public final class GoogleSignInApi {

    /** The action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The status code of a cancelled sign-in (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInApi() {
    }

    /**
     * Returns the intent that starts the sign-in flow; start it for a result.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    /**
     * Returns the result of the sign-in flow: the account of the stub.google.* system properties,
     * or cancelled when none is set.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = System.getProperty("stub.google.email");
        String name = System.getProperty("stub.google.name");
        String id = System.getProperty("stub.google.id");
        if (email == null && name == null && id == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String photo = System.getProperty("stub.google.photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(id == null ? "" : id, email == null ? "" : email,
                name == null ? "" : name, photo == null || photo.isEmpty() ? null : Uri.parse(photo));
        return new GoogleSignInResult(account, new Status(0));
    }

    /**
     * Signs the user out; the result (success) is posted on the main looper.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }
}
