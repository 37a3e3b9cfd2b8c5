/*
 * Stand-in for Google Play services' GoogleSignInAccount (play-services-auth 16, pre-AndroidX;
 * served only in versions that pull AndroidX): the signed-in account, made by GoogleSignInApi from
 * the system properties stub.google.*.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Holds the basic account information of the signed-in Google user.
 */
public final class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The first word of the display name.
     */
    public String getGivenName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    /**
     * The rest of the display name after the first word, or "".
     */
    public String getFamilyName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? "" : displayName.substring(space + 1).trim();
    }

    /**
     * The photo URL (system property stub.google.photoUrl), or null.
     */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
